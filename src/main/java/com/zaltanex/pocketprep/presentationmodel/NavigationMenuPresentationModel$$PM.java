/*
 * Adapts a NavigationMenuPresentationModel for RoboBinding. It names four properties and, on
 * request, builds an accessor that forwards to the wrapped model. The adapter, titles and icons
 * can only be read, and the callback can only be written. There are no event methods, data-set
 * properties or dependencies, so function and data-set lookups always return null.
 */
package com.zaltanex.pocketprep.presentationmodel;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import org.robobinding.function.Function;
import org.robobinding.function.MethodDescriptor;
import org.robobinding.presentationmodel.AbstractPresentationModelObject;
import org.robobinding.property.AbstractGetSet;
import org.robobinding.property.DataSetProperty;
import org.robobinding.property.PropertyDescriptor;
import org.robobinding.property.SimpleProperty;

public class NavigationMenuPresentationModel$$PM extends AbstractPresentationModelObject
{
    /**
     * Every accessor below reads this reference at call time.
     */
    final NavigationMenuPresentationModel presentationModel;
    public NavigationMenuPresentationModel$$PM(NavigationMenuPresentationModel presentationModel)
    {
        super(presentationModel);
        this.presentationModel = presentationModel;
    }
    
    @Override
    public Set<String> propertyNames()
    {
        // Must match the four names tested in tryToCreateProperty; a name listed here but not
        // handled there would give a null property.
        return Sets.newHashSet("adapter", "callback", "menuItemIcons", "menuItemTitles");

    }
    @Override
    public Set<String> dataSetPropertyNames()
    {
        return Sets.newHashSet();

    }
    @Override
    public Set<MethodDescriptor> eventMethods()
    {
        // Empty, so onMenuItemSelected on the model cannot be bound as an event through this
        // object.
        return Sets.newHashSet();
    
    }
    @Override
    public Map<String, Set<String>> propertyDependencies()
    {
        // Nothing declares a dependency, so no property is refreshed because another one changed.
        Map<String, Set<String>> dependencies = Maps.newHashMap();
        return dependencies;
    
    }
    
    @Override
    public SimpleProperty tryToCreateProperty(String propertyName)
    {
        SimpleProperty property = null;
        if (propertyName.equals("adapter"))
        {
            // Read-only; the value is the adapter built once in the model's constructor.
            PropertyDescriptor descriptor = createPropertyDescriptor(android.widget.SimpleAdapter.class, propertyName, true, false);
            AbstractGetSet<?> getSet = new AbstractGetSet<android.widget.SimpleAdapter>(descriptor)
            {
                @Override
                public android.widget.SimpleAdapter getValue()
                {
                    return presentationModel.getAdapter();
                }
            };
            property = new SimpleProperty(this, descriptor, getSet);
        }
        else
            if (propertyName.equals("menuItemTitles"))
            {
                // List.class cannot carry an element type, so the raw List type is used for the
                // titles.
                PropertyDescriptor descriptor = createPropertyDescriptor(java.util.List.class, propertyName, true, false);
                AbstractGetSet<?> getSet = new AbstractGetSet<java.util.List>(descriptor)
                {
                    @Override
                    public java.util.List getValue()
                    {
                        return presentationModel.getMenuItemTitles();
                    }
                };
                property = new SimpleProperty(this, descriptor, getSet);
            }
            else
                if (propertyName.equals("menuItemIcons"))
                {
                    // Read-only, returning the TypedArray the model holds for its lifetime.
                    PropertyDescriptor descriptor = createPropertyDescriptor(android.content.res.TypedArray.class, propertyName, true, false);
                    AbstractGetSet<?> getSet = new AbstractGetSet<android.content.res.TypedArray>(descriptor)
                    {
                        @Override
                        public android.content.res.TypedArray getValue()
                        {
                            return presentationModel.getMenuItemIcons();
                        }
                    };
                    property = new SimpleProperty(this, descriptor, getSet);
                }
                else
                    if (propertyName.equals("callback"))
                    {
                        // Not readable but writable, matching the accessor below, which overrides
                        // only setValue.
                        PropertyDescriptor descriptor = createPropertyDescriptor(NavigationMenuPresentationModel.NavigationMenuListener.class, propertyName, false, true);
                        AbstractGetSet<?> getSet = new AbstractGetSet<NavigationMenuPresentationModel.NavigationMenuListener>(descriptor)
                        {
                            @Override
                            public void setValue(NavigationMenuPresentationModel.NavigationMenuListener newValue)
                            {
                                presentationModel.setCallback(newValue);
                            }
                        };
                        property = new SimpleProperty(this, descriptor, getSet);
                    }
        
        // Null when none of the four names matched.
        return property;
    
    }
    
    @Override
    public DataSetProperty tryToCreateDataSetProperty(String propertyName)
    {
        return null;
    
    }
    
    @Override
    public Function tryToCreateFunction(MethodDescriptor methodDescriptor)
    {
        // Always null, as no event methods are declared.
        return null;
    
    }
}
