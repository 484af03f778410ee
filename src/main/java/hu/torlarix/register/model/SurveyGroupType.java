/*
 * Group tag for a Survey: WELCOME by default, HISTORY for JSON-built ones.
 */
package hu.torlarix.register.model;

public enum SurveyGroupType {
    WELCOME,

    HISTORY,

    MASTER_DATA
}
