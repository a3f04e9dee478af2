package com.zallador.sbpm.providers.impl;

/**
 * Media types of a REST call: the type Business Console receives (input)
 * and the type it sends (output).
 */
public class RestContentType {

	private String inputContentType;

	private String outputContentType;

	public RestContentType() {
	}

	public String getInputContentType() {
		return inputContentType;
	}

	public void setInputContentType(String inputContentType) {
		this.inputContentType = inputContentType;
	}

	public String getOutputContentType() {
		return outputContentType;
	}

	public void setOutputContentType(String outputContentType) {
		this.outputContentType = outputContentType;
	}

}
