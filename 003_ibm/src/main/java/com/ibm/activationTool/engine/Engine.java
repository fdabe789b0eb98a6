package com.ibm.activationTool.engine;

import com.ibm.activationTool.command.Command;
import com.ibm.infosphere.install.util.CommonLogger;

import java.io.File;
import java.util.List;

/**
 * Applies a priced feature's activation kit to an installed product, lists the features activated
 * there and deactivates one, using the priced features of the engine XML. A feature counts as
 * activated when all its files stand in the product.
 */
public class Engine implements CommonLogger.ILogLevel {
	private ActivationEngineXMLPasrer _parser;

	public Engine(ActivationEngineXMLPasrer parser) {
		this._parser = parser;
	}

	/**
	 * The first priced feature whose key file the activation kit holds, as its identifier
	 * recognises it; null when the kit holds none.
	 */
	public PricedFeature getFeatureFromActivationKit() {
		for (PricedFeature feature : _parser.getPricedFeatures()) {
			String identifierText = feature.getKeyFile().get("identifier");
			Identifier identifier = identifierText == null ? null : Identifier.getIndetifier(identifierText);
			if (identifier != null && identifier.identify(feature.getKeyFile())) {
				CommonLogger.log(INFO, "The activation kit holds the feature " + feature.getName());
				return feature;
			}
		}
		CommonLogger.log(ERR, "The activation kit holds no priced feature this tool knows");
		return null;
	}

	/**
	 * Activates the feature of the activation kit: its validator commands must pass, then its
	 * activation commands run.
	 */
	public OperationResult doActivation() {
		PricedFeature feature = getFeatureFromActivationKit();
		if (feature == null) {
			return new OperationResult(false, "The activation kit is not valid: it holds no priced feature to activate.");
		}
		if (!run(feature.getValidatorCommands())) {
			return new OperationResult(false, "The product does not meet the requirements of the feature " + feature.getName() + ".");
		}
		if (!run(feature.getActivationCommands())) {
			return new OperationResult(false, "The activation of the feature " + feature.getName() + " failed.");
		}
		return new OperationResult(true, "The feature " + feature.getName() + " is activated.");
	}

	/**
	 * Deactivates the activated feature with the given id by running its deactivation commands.
	 */
	public OperationResult doDeactivation(String featureId) {
		for (PricedFeature feature : _parser.getPricedFeatures()) {
			if (feature.getId().equals(featureId)) {
				if (!isActivated(feature)) {
					return new OperationResult(false, "The feature " + feature.getName() + " is not activated.");
				}
				if (!run(feature.getDeactivationCommands())) {
					return new OperationResult(false, "The deactivation of the feature " + feature.getName() + " failed.");
				}
				return new OperationResult(true, "The feature " + feature.getName() + " is deactivated.");
			}
		}
		return new OperationResult(false, "No priced feature has the id " + featureId + ".");
	}

	/**
	 * Adds the activated features to the list; the result is false when there is none.
	 */
	public OperationResult doList(List<PricedFeature> features) {
		for (PricedFeature feature : _parser.getPricedFeatures()) {
			if (isActivated(feature)) {
				features.add(feature);
			}
		}
		if (features.isEmpty()) {
			return new OperationResult(false, "No feature is activated.");
		}
		return new OperationResult(true, features.size() + " feature(s) activated.");
	}

	private boolean isActivated(PricedFeature feature) {
		for (PricedFeature.FeatureFile file : feature.getFiles()) {
			if (!new File(file.getLocation(), file.getName()).exists()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs the commands in order and stops at the first that fails.
	 */
	private boolean run(List<Command> commands) {
		for (Command command : commands) {
			if (!command.execute()) {
				return false;
			}
		}
		return true;
	}
}
