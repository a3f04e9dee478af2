// Stand-in for the CAF rule (com.webmethods.caf.rules.IRule).
package com.webmethods.caf.rules;

import java.util.Map;

public interface IRule
{
    /** The rule's attributes (for delegation rules: ruleType, fromTimestamp, toTimestamp, fireOnce,
     * delegationSource, delegationTarget, taskDefinitionURI; and thingID, the rule's thing). */
    Map getAttributes();
}
