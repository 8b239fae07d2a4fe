// Stand-in for a type that robobinding 0.8.14 (the served version) lacks; only what
// org.robobinding.dynamicbinding.DynamicPropertyViewAttributeFactory uses.
package org.robobinding.viewattribute.property;

public interface PropertyViewAttributeFactory<ViewType> {
    PropertyViewAttribute<ViewType, ?> create();
}
