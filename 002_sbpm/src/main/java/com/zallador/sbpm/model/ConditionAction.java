/*
 * Pairs an action type with the list of ConditionTerm objects it depends on, and renders both in
 * toString for logging.
 */
package com.zallador.sbpm.model;

import java.util.List;

public class ConditionAction {

	private String actionType;
	private List<ConditionTerm> conditionTerms;

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public List<ConditionTerm> getConditionTerms() {
		return conditionTerms;
	}

	public void setConditionTerms(List<ConditionTerm> conditionTerms) {
		this.conditionTerms = conditionTerms;
	}

	@Override
	public String toString() {
		// The list is printed through its own toString, so each term shows as ConditionTerm
		// renders itself, and a null list prints as "null".
		return "ConditionAction [actionType=" + actionType + ", conditionTerms="
				+ conditionTerms + "]";
	}

}
