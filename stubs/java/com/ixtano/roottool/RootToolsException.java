package com.ixtano.roottool;

/**
 * Stand-in for the RootTools library's exception (the library does not ship with the sources):
 * thrown by RootTools.sendShell when the root shell cannot be used.
 */
public class RootToolsException extends Exception {

	private static final long serialVersionUID = 1L;

	public RootToolsException(String message) {
		super(message);
	}
}
