/*
 * Declares a public class with no members or behavior.
 */
package app.game;

public class Reserved {}
