/*
 * Checked exception with no constructors of its own, so it carries no message.
 */
package com.tngtech.confluence.plugins.process;

public class InvalidDeclarationException extends Exception {
}
