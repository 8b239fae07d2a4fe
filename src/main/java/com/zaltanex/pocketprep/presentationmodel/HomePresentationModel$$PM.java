/*
 * Adapts a HomePresentationModel for RoboBinding. It declares which names a layout may bind to
 * and, when asked for one, builds an accessor or function that forwards to the wrapped model.
 * Three properties are known: the callback, which can only be written, and the menu titles and
 * icons, which can only be read. Five event methods are also declared, and each calls the model
 * method of the same name. No data-set properties or dependencies are declared, and lookups for
 * unknown names return null.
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

public class HomePresentationModel$$PM extends AbstractPresentationModelObject
{
    /**
     * Every accessor and function below reads this reference at call time, so they always act on
     * the model passed to the constructor.
     */
    final HomePresentationModel presentationModel;
    public HomePresentationModel$$PM(HomePresentationModel presentationModel)
    {
        super(presentationModel);
        this.presentationModel = presentationModel;
    }
    
    @Override
    public Set<String> propertyNames()
    {
        // These names must match the ones tested in tryToCreateProperty; a name listed here but
        // not handled there yields a null property.
        return Sets.newHashSet("callback", "menuItemIcons", "menuItemTitles");

    }
    @Override
    public Set<String> dataSetPropertyNames()
    {
        // Empty, which agrees with tryToCreateDataSetProperty always returning null.
        return Sets.newHashSet();

    }
    @Override
    public Set<MethodDescriptor> eventMethods()
    {
        // Only these five methods are bindable as events. onMenuItemSelected on the model is not
        // among them, so a layout cannot reach it through this object.
        return Sets.newHashSet(createMethodDescriptor("showMyTestHistory"), createMethodDescriptor("showBonusQuestions"), createMethodDescriptor("showTipsAndTricks"), createMethodDescriptor("showHomeMenu"), createMethodDescriptor("showQuestionOfTheDay"));
    
    }
    @Override
    public Map<String, Set<String>> propertyDependencies()
    {
        // No property names another as a dependency, so a change to one never marks another as
        // changed through this map.
        Map<String, Set<String>> dependencies = Maps.newHashMap();
        return dependencies;
    
    }
    
    @Override
    public SimpleProperty tryToCreateProperty(String propertyName)
    {
        SimpleProperty property = null;
        if (propertyName.equals("callback"))
        {
            // The flags mark callback as not readable but writable, matching the accessor below,
            // which overrides only setValue.
            PropertyDescriptor descriptor = createPropertyDescriptor(HomePresentationModel.HomeListener.class, propertyName, false, true);
            AbstractGetSet<?> getSet = new AbstractGetSet<HomePresentationModel.HomeListener>(descriptor)
            {
                @Override
                public void setValue(HomePresentationModel.HomeListener newValue)
                {
                    // Goes through setCallback rather than the field, so the listener also reaches
                    // the general settings model.
                    presentationModel.setCallback(newValue);
                }
            };
            property = new SimpleProperty(this, descriptor, getSet);
        }
        else
            if (propertyName.equals("menuItemTitles"))
            {
                // Readable and not writable. List.class cannot carry an element type, so the raw
                // List type is used.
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
                    // Read-only; each read returns the same TypedArray the model obtained in its
                    // constructor.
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
        
        // Null when propertyName matched none of the three branches.
        return property;
    
    }
    
    @Override
    public DataSetProperty tryToCreateDataSetProperty(String propertyName)
    {
        // Always null, as no data-set properties are declared.
        return null;
    
    }
    
    @Override
    public Function tryToCreateFunction(MethodDescriptor methodDescriptor)
    {
        // Each branch builds a fresh descriptor from a name and compares it with equals, so the
        // incoming descriptor must equal one created from that name.
        if (methodDescriptor.equals(createMethodDescriptor("showMyTestHistory")))
        {
            return new Function()
            {
                @Override
                public Object call(Object... params)
                {
                    // Any params passed in are ignored and the call returns null, since the model
                    // method takes no arguments and returns void.
                    presentationModel.showMyTestHistory();
                    return null;
                }
            };
        }
        else
            if (methodDescriptor.equals(createMethodDescriptor("showBonusQuestions")))
            {
                return new Function()
                {
                    @Override
                    public Object call(Object... params)
                    {
                        presentationModel.showBonusQuestions();
                        return null;
                    }
                };
            }
            else
                if (methodDescriptor.equals(createMethodDescriptor("showTipsAndTricks")))
                {
                    return new Function()
                    {
                        @Override
                        public Object call(Object... params)
                        {
                            presentationModel.showTipsAndTricks();
                            return null;
                        }
                    };
                }
                else
                    if (methodDescriptor.equals(createMethodDescriptor("showHomeMenu")))
                    {
                        return new Function()
                        {
                            @Override
                            public Object call(Object... params)
                            {
                                presentationModel.showHomeMenu();
                                return null;
                            }
                        };
                    }
                    else
                        if (methodDescriptor.equals(createMethodDescriptor("showQuestionOfTheDay")))
                        {
                            return new Function()
                            {
                                @Override
                                public Object call(Object... params)
                                {
                                    presentationModel.showQuestionOfTheDay();
                                    return null;
                                }
                            };
                        }
                        else
                        {
                            // Descriptors outside the five declared event methods get no function.
                            return null;
                        }
    
    }
}
