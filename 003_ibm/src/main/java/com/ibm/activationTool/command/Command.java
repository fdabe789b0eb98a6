package com.ibm.activationTool.command;

import com.ibm.activationTool.util.FileHelper;
import com.ibm.infosphere.install.util.CommonLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * One step of a priced feature's activation, deactivation or validation, as the engine XML gives
 * it: "copy" copies source to target, "delete" removes target, "exists" checks that target is
 * there.
 */
public class Command implements CommonLogger.ILogLevel {
	private String _type;
	private String _source;
	private String _target;

	public Command(String type, String source, String target) {
		this._type = type;
		this._source = source;
		this._target = target;
	}

	/**
	 * Runs the step; false when it failed or its type is unknown.
	 */
	public boolean execute() {
		CommonLogger.log(DEBUG, "command " + _type + " source=" + _source + " target=" + _target);
		File target = new File(_target);
		if ("copy".equals(_type)) {
			return copy(new File(_source), target);
		} else if ("delete".equals(_type)) {
			return FileHelper.deleteDirectory(target);
		} else if ("exists".equals(_type)) {
			return target.exists();
		}
		CommonLogger.log(ERR, "unknown command type " + _type);
		return false;
	}

	private boolean copy(File source, File target) {
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		try {
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			CommonLogger.log(ERR, "could not copy " + source + " to " + target, e);
			return false;
		}
	}
}
