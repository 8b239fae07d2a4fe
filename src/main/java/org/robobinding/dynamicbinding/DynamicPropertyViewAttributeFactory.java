/*
 * Produces property view attributes for dynamic binding. Each create call returns a new
 * DynamicPropertyViewAttribute, and every one of them uses the single setter passed to the
 * constructor.
 */
package org.robobinding.dynamicbinding;

import android.view.View;

import org.robobinding.viewattribute.property.PropertyViewAttribute;
import org.robobinding.viewattribute.property.PropertyViewAttributeFactory;

class DynamicPropertyViewAttributeFactory<T extends View> implements PropertyViewAttributeFactory<T> {
    private final PropertyAccessor.Setter viewPropertySetter;

    public DynamicPropertyViewAttributeFactory(PropertyAccessor.Setter viewPropertySetter) {
        this.viewPropertySetter = viewPropertySetter;
    }

    @Override
    public PropertyViewAttribute<T, ?> create() {
        // A new attribute is built on every call, so attributes are not shared between views.
        return new DynamicPropertyViewAttribute<T>(viewPropertySetter);
    }
}
