package com.zallador.sbpm.constants;

/**
 * Kinds of task types a caller can ask for: all of them, process types,
 * stand-alone task types or case types.
 */
public enum TaskTypeOption {

	ALL			(0),
	PROCESS		(1),
	TASK		(2),
	CASE		(3);

	private int value;

	private TaskTypeOption(int value){
		this.value = value;
	}

	public int getValue(){
		return this.value;
	}

}
