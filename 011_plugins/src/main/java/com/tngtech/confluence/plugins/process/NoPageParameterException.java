/*
 * Checked exception with no constructors or fields of its own, so it carries no message.
 */
package com.tngtech.confluence.plugins.process;

public class NoPageParameterException extends Exception {
}
