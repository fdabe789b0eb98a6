/*
 * Stand-in for the installer host's API (com.zerog.ia.api.pub): the host's error log service. The
 * plug-ins only register it under method names (IAService) and call none of its methods.
 */
package com.zerog.ia.api.pub;

public class CustomError {
}
