/*
 * Holds one priced feature as a plain mutable bean: its name and id, a string-to-string key file
 * map, the files that belong to it, and three separate command lists for activating, deactivating
 * and validating it. The constructor starts every collection empty, so the getters return non-null
 * values until a setter replaces them. Getters hand out the live collections rather than copies,
 * so callers can fill them in place. FeatureFile is a nested name-and-location pair for each file.
 */
package com.ibm.activationTool.engine;

import com.ibm.activationTool.command.Command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PricedFeature {
	private String _name;
	private String _id;
	/**
	 * Keyed string pairs; the default map is a HashMap, so insertion order is not kept.
	 */
	private Map<String, String> _keyFile;
	private List<FeatureFile> _files;
	private List<Command> _activationCommands;
	private List<Command> _deactivationCommands;
	private List<Command> _validatorCommands;

	public PricedFeature() {
		_keyFile = new HashMap<String, String>();
		_files = new ArrayList<FeatureFile>();
		_activationCommands = new ArrayList<Command>();
		_deactivationCommands = new ArrayList<Command>();
		_validatorCommands = new ArrayList<Command>();
	}

	public String getName() {
		return _name;
	}

	public void setName(String _name) {
		this._name = _name;
	}

	public String getId() {
		return _id;
	}

	public void setId(String _id) {
		this._id = _id;
	}

	public Map<String, String> getKeyFile() {
		return _keyFile;
	}

	public void setKeyFile(Map<String, String> _keyFile) {
		this._keyFile = _keyFile;
	}

	/**
	 * Appends to whatever list is current, including one passed to setFiles; duplicates are kept.
	 */
	public void addFile(FeatureFile _file) {
		this._files.add(_file);
	}

	public List<FeatureFile> getFiles() {
		return _files;
	}

	public void setFiles(List<FeatureFile> _files) {
		this._files = _files;
	}

	public List<Command> getActivationCommands() {
		return _activationCommands;
	}

	public void setActivationCommands(List<Command> _activationCommands) {
		this._activationCommands = _activationCommands;
	}

	public List<Command> getDeactivationCommands() {
		return _deactivationCommands;
	}

	public void setDeactivationCommands(List<Command> _deactivationCommands) {
		this._deactivationCommands = _deactivationCommands;
	}

	public List<Command> getValidatorCommands() {
		return _validatorCommands;
	}

	public void setValidatorCommands(List<Command> _validatorCommands) {
		this._validatorCommands = _validatorCommands;
	}

	public static class FeatureFile {
		private String name;
		private String location;

		public FeatureFile() {
			super();
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}
	}
}
