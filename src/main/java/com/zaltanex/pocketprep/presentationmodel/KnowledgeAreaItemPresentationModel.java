/*
 * Wraps one KnowledgeArea for a bound list row, giving the area's name as the title and a
 * selection flag that starts false.
 */
package com.zaltanex.pocketprep.presentationmodel;

import com.zaltanex.pocketprep.model.KnowledgeArea;

import org.robobinding.itempresentationmodel.ItemContext;
import org.robobinding.itempresentationmodel.ItemPresentationModel;

public class KnowledgeAreaItemPresentationModel implements ItemPresentationModel<KnowledgeArea> {

    private KnowledgeArea knowledgeArea;
    private boolean isSelected;

    @Override
    public void updateData(KnowledgeArea bean, ItemContext itemContext) {
        // Only the bean is kept; the item context is ignored. getTitle needs this to have run
        // first, or it dereferences null.
        knowledgeArea = bean;
    }

    public String getTitle() {
        return knowledgeArea.getName();
    }

    public boolean getSelected() {
        return isSelected;
    }
}
