// Stand-in for a type that robobinding 0.8.14 (the served version) lacks; only what
// DynamicPropertyViewAttributeFactory uses.
package org.robobinding.dynamicbinding;

import android.view.View;

import org.robobinding.viewattribute.property.PropertyViewAttribute;

/**
 * Updates a view through the setter that it was created with.
 */
class DynamicPropertyViewAttribute<T extends View> implements PropertyViewAttribute<T, Object> {
    private final PropertyAccessor.Setter viewPropertySetter;

    DynamicPropertyViewAttribute(PropertyAccessor.Setter viewPropertySetter) {
        this.viewPropertySetter = viewPropertySetter;
    }

    @Override
    public void updateView(T view, Object newValue) {
        viewPropertySetter.setValue(view, newValue);
    }
}
