/*
 * Adapts a KnowledgeAreaItemPresentationModel for RoboBinding list items. It exposes two read-only
 * properties, title and selected, and each is read from the wrapped item model whenever the binder
 * asks for it. It declares no data-set properties, event methods or dependencies. Its data-set and
 * function lookups therefore always return null, and unknown property names also give null.
 */
package com.zaltanex.pocketprep.presentationmodel;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import org.robobinding.function.Function;
import org.robobinding.function.MethodDescriptor;
import org.robobinding.presentationmodel.AbstractItemPresentationModelObject;
import org.robobinding.property.AbstractGetSet;
import org.robobinding.property.DataSetProperty;
import org.robobinding.property.PropertyDescriptor;
import org.robobinding.property.SimpleProperty;

public class KnowledgeAreaItemPresentationModel$$IPM extends AbstractItemPresentationModelObject
{
    /**
     * Accessors read this at call time, so each value reflects whatever bean the item model last
     * received in updateData.
     */
    final KnowledgeAreaItemPresentationModel itemPresentationModel;
    public KnowledgeAreaItemPresentationModel$$IPM(KnowledgeAreaItemPresentationModel itemPresentationModel)
    {
        super(itemPresentationModel);
        this.itemPresentationModel = itemPresentationModel;
    }
    
    @Override
    public Set<String> propertyNames()
    {
        // Must agree with the names tested in tryToCreateProperty.
        return Sets.newHashSet("selected", "title");

    }
    @Override
    public Set<String> dataSetPropertyNames()
    {
        return Sets.newHashSet();

    }
    @Override
    public Set<MethodDescriptor> eventMethods()
    {
        return Sets.newHashSet();
    
    }
    @Override
    public Map<String, Set<String>> propertyDependencies()
    {
        Map<String, Set<String>> dependencies = Maps.newHashMap();
        return dependencies;
    
    }
    
    @Override
    public SimpleProperty tryToCreateProperty(String propertyName)
    {
        SimpleProperty property = null;
        if (propertyName.equals("title"))
        {
            // Readable and not writable; the accessor overrides only getValue.
            PropertyDescriptor descriptor = createPropertyDescriptor(String.class, propertyName, true, false);
            AbstractGetSet<?> getSet = new AbstractGetSet<String>(descriptor)
            {
                @Override
                public String getValue()
                {
                    return itemPresentationModel.getTitle();
                }
            };
            property = new SimpleProperty(this, descriptor, getSet);
        }
        else
            if (propertyName.equals("selected"))
            {
                // Declared as Boolean, so the primitive from getSelected is boxed on return.
                PropertyDescriptor descriptor = createPropertyDescriptor(Boolean.class, propertyName, true, false);
                AbstractGetSet<?> getSet = new AbstractGetSet<Boolean>(descriptor)
                {
                    @Override
                    public Boolean getValue()
                    {
                        return itemPresentationModel.getSelected();
                    }
                };
                property = new SimpleProperty(this, descriptor, getSet);
            }
        
        // Null for any name other than title or selected.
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
        // Always null, as eventMethods declares none.
        return null;
    
    }
}
