/*
 * Declares an empty class in the same package, with no members.
 */
package peldedex;

public class dropfourmainBeanInfo {
}
