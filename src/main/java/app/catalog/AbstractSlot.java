/*
 * Another empty abstract class, with no members or behavior of its own.
 */
package app.catalog;

public abstract class AbstractSlot {
}
