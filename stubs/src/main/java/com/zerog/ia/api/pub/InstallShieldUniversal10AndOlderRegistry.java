/*
 * Stand-in for the installer host's API (com.zerog.ia.api.pub): the registry of InstallShield 10
 * and older installers. The plug-ins only register it under a method name (IAService) and call
 * none of its methods.
 */
package com.zerog.ia.api.pub;

public class InstallShieldUniversal10AndOlderRegistry {
}
