// Stand-in for a type that robobinding 0.8.14 (the served version) lacks; only what
// org.robobinding.dynamicbinding.DynamicPropertyViewAttributeFactory uses.
package org.robobinding.viewattribute.property;

/**
 * Writes a bound property's value onto a view.
 */
public interface PropertyViewAttribute<ViewType, PropertyType> {
    void updateView(ViewType view, PropertyType newValue);
}
