/*
 * Empty type with no members that adds no behaviour at runtime.
 */
package com.dorvorix.digitaldetox;

public final class DetoxDroidApplication_ComponentTreeDeps {
}
