/*
 * Kind of a Survey; the JSON constructor maps known "type" strings to these, and the welcome entry
 * uses WELCOME_TEXT.
 */
package hu.torlarix.register.model;

public enum SurveyType {
    BASEDATA,
    WELCOME_TEXT,
    YESNO,
    CHECKBOX,
    SELECT,
    TEXT,
    MOTHERNAME,
    TEXTAREA,
    PLAINTITLE,
    PLAINTEXT,
    BIRTHNAME,
    EMAIL,
    NAMES,
    SEX,
    DATE,
    ADDRESS,
    COMPANY,
    SOCIALNUMBER,
    DOCUMENT_IDENTIFIER,
    CONTACT_EMAIL,
    AUTO_EMAIL_ENABLED,
    LOGIN_EMAIL,
    PHONE_PRIMARY,
    PHONE_SEC,
    INFO_LINE,
    MULTISELECT
}
