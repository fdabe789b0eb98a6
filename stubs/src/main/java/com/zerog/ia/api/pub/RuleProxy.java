/*
 * Stand-in for the installer host's API (com.zerog.ia.api.pub): the proxy a custom code rule
 * reads through CustomCodeRule.ruleProxy. Its members are in HostProxy.
 */
package com.zerog.ia.api.pub;

public class RuleProxy extends HostProxy {
}
