package com.ibm.activationTool.engine;

/**
 * The outcome of one engine operation: whether it succeeded and the message telling what happened.
 */
public class OperationResult {
	private boolean _result;
	private String _returnMsg;

	public OperationResult(boolean result, String returnMsg) {
		this._result = result;
		this._returnMsg = returnMsg;
	}

	public boolean getResult() {
		return _result;
	}

	public String getReturnMsg() {
		return _returnMsg;
	}
}
