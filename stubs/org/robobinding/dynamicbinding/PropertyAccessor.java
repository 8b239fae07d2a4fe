// Stand-in for a type that robobinding 0.8.14 (the served version) lacks; only what
// DynamicPropertyViewAttributeFactory uses.
package org.robobinding.dynamicbinding;

public class PropertyAccessor {
    /**
     * Sets one property of a view.
     */
    public interface Setter {
        void setValue(Object view, Object newValue);
    }
}
