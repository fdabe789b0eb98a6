/*
 * Stand-in for the installer host's API (com.zerog.ia.api.pub): the base of a custom code rule.
 * The host sets ruleProxy and asks evaluateRule whether the guarded step runs.
 */
package com.zerog.ia.api.pub;

public abstract class CustomCodeRule {

	public static RuleProxy ruleProxy;

	public abstract boolean evaluateRule();
}
