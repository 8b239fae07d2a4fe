/*
 * Adapts an ExamSettingsPresentationModel to the RoboBinding framework. It publishes the model's
 * property names, one list data-set property and the event methods a view may call. On request it
 * builds a getter/setter wrapper or a callable Function that forwards to the wrapped model. The
 * framework reads the name sets first, then passes one of those names or descriptors to the
 * matching tryToCreate method, and each of those returns null for anything it does not recognize.
 * Every read, write and call goes straight to the single presentationModel field, with nothing
 * cached here.
 */
package com.zaltanex.pocketprep.presentationmodel;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robobinding.annotation.PreInitializingViews;
import org.robobinding.function.Function;
import org.robobinding.function.MethodDescriptor;
import org.robobinding.itempresentationmodel.RefreshableItemPresentationModel;
import org.robobinding.itempresentationmodel.RefreshableItemPresentationModelFactory;
import org.robobinding.presentationmodel.AbstractPresentationModelObject;
import org.robobinding.property.AbstractGetSet;
import org.robobinding.property.DataSetProperty;
import org.robobinding.property.ListDataSet;
import org.robobinding.property.PropertyDescriptor;
import org.robobinding.property.SimpleProperty;

public class ExamSettingsPresentationModel$$PM extends AbstractPresentationModelObject  {

	/**
	 * The wrapped model. Every property wrapper and Function closure below dereferences this field
	 * each time it runs.
	 */
	final ExamSettingsPresentationModel presentationModel;

	public ExamSettingsPresentationModel$$PM(ExamSettingsPresentationModel presentationModel) {
		// The same model goes to the superclass as well as being kept here for the anonymous
		// wrappers.
		super(presentationModel);
		this.presentationModel = presentationModel;
	}

	@Override
	public Set<String> propertyNames() {
		// Each name here needs a matching branch in tryToCreateProperty, or creating that property
		// yields null. "callback" is listed although it can only be written.
		return Sets.newHashSet("callback", "flaggedQuestionsOnly", "flaggedQuestionsOnlyLabel", "maxQuestionCountProgressValue", "questionCount", "questionCountLabel", "questionCountProgressValue", "showAnswersInteractively", "showLiveTestTimer", "showLiveTestTimerLabel", "showSaveButton");
	}

	@Override
	public Set<String> dataSetPropertyNames() {
		// knowledgeAreaList is handled by tryToCreateDataSetProperty, not by tryToCreateProperty,
		// so it must not also appear in the simple property names.
		return Sets.newHashSet("knowledgeAreaList");
	}

	@Override
	public Set<MethodDescriptor> eventMethods() {
		// Each descriptor pairs a method name with its parameter types, and only
		// knowledgeAreaEnabled takes one (a String). tryToCreateFunction matches against
		// descriptors built the same way, so a rename or signature change must be made in both
		// places.
		return Sets.newHashSet(createMethodDescriptor("showCreateExam"), createMethodDescriptor("knowledgeAreaEnabled", String.class), createMethodDescriptor("beginTest"), createMethodDescriptor("loadSettings"), createMethodDescriptor("showExamSettings"), createMethodDescriptor("checkForActiveExam"), createMethodDescriptor("saveSettings"));
	}

	@Override
	public Map<String, Set<String>> propertyDependencies() {
		// No dependencies are declared, so a change to one property, such as questionCount, does
		// not mark derived ones like questionCountLabel as changed through this map.
		Map<String, Set<String>> dependencies = Maps.newHashMap();
		return dependencies;
	}

	@Override
	public SimpleProperty tryToCreateProperty(String propertyName) {
		// Branches match on exact, case-sensitive names, so the order of the chain does not affect
		// the result.
		if(propertyName.equals("questionCountLabel")) {
			// The two flags give readable true and writable false, which matches the wrapper below
			// overriding only getValue. Labels are derived text and cannot be set from the view.
			PropertyDescriptor descriptor = createPropertyDescriptor(String.class, propertyName, true, false);
			AbstractGetSet<?> getSet = new AbstractGetSet<String>(descriptor) {
				@Override
				public String getValue() {
					return presentationModel.getQuestionCountLabel();
				}
			};
			return new SimpleProperty(this, descriptor, getSet);

		} else if(propertyName.equals("flaggedQuestionsOnly")) {
			// Readable and writable. setValue passes the Boolean to a setter taking a primitive
			// boolean, so a null written from the view would throw NullPointerException on
			// unboxing.
			PropertyDescriptor descriptor = createPropertyDescriptor(Boolean.class, propertyName, true, true);
			AbstractGetSet<?> getSet = new AbstractGetSet<Boolean>(descriptor) {
				@Override
				public Boolean getValue() {
					return presentationModel.getFlaggedQuestionsOnly();
				}
				@Override
				public void setValue(Boolean newValue) {
					presentationModel.setFlaggedQuestionsOnly(newValue);
				}
			};
			return new SimpleProperty(this, descriptor, getSet);

		} else if(propertyName.equals("showSaveButton")) {
			PropertyDescriptor descriptor = createPropertyDescriptor(Boolean.class, propertyName, true, true);
			AbstractGetSet<?> getSet = new AbstractGetSet<Boolean>(descriptor) {
				@Override
				public Boolean getValue() {
					return presentationModel.getShowSaveButton();
				}
				@Override
				public void setValue(Boolean newValue) {
					presentationModel.setShowSaveButton(newValue);
				}
			};
			return new SimpleProperty(this, descriptor, getSet);

		} else if(propertyName.equals("showLiveTestTimerLabel")) {
			// Read-only label whose text follows showLiveTestTimer in the model.
			PropertyDescriptor descriptor = createPropertyDescriptor(String.class, propertyName, true, false);
			AbstractGetSet<?> getSet = new AbstractGetSet<String>(descriptor) {
				@Override
				public String getValue() {
					return presentationModel.getShowLiveTestTimerLabel();
				}
			};
			return new SimpleProperty(this, descriptor, getSet);

		} else if(propertyName.equals("showAnswersInteractively")) {
			PropertyDescriptor descriptor = createPropertyDescriptor(Boolean.class, propertyName, true, true);
			AbstractGetSet<?> getSet = new AbstractGetSet<Boolean>(descriptor) {
				@Override
				public Boolean getValue() {
					return presentationModel.getShowAnswersInteractively();
				}
				@Override
				public void setValue(Boolean newValue) {
					presentationModel.setShowAnswersInteractively(newValue);
				}
			};
			return new SimpleProperty(this, descriptor, getSet);

		} else if(propertyName.equals("showLiveTestTimer")) {
			PropertyDescriptor descriptor = createPropertyDescriptor(Boolean.class, propertyName, true, true);
			AbstractGetSet<?> getSet = new AbstractGetSet<Boolean>(descriptor) {
				@Override
				public Boolean getValue() {
					return presentationModel.getShowLiveTestTimer();
				}
				@Override
				public void setValue(Boolean newValue) {
					presentationModel.setShowLiveTestTimer(newValue);
				}
			};
			return new SimpleProperty(this, descriptor, getSet);

		} else if(propertyName.equals("maxQuestionCountProgressValue")) {
			// Read-only upper bound for the count slider, computed in the model as
			// maxQuestionCount divided by incrementQuestionCountBy.
			PropertyDescriptor descriptor = createPropertyDescriptor(Integer.class, propertyName, true, false);
			AbstractGetSet<?> getSet = new AbstractGetSet<Integer>(descriptor) {
				@Override
				public Integer getValue() {
					return presentationModel.getMaxQuestionCountProgressValue();
				}
			};
			return new SimpleProperty(this, descriptor, getSet);

		} else if(propertyName.equals("flaggedQuestionsOnlyLabel")) {
			PropertyDescriptor descriptor = createPropertyDescriptor(String.class, propertyName, true, false);
			AbstractGetSet<?> getSet = new AbstractGetSet<String>(descriptor) {
				@Override
				public String getValue() {
					return presentationModel.getFlaggedQuestionsOnlyLabel();
				}
			};
			return new SimpleProperty(this, descriptor, getSet);

		} else if(propertyName.equals("questionCountProgressValue")) {
			// Writable, so the view can drive the count through a progress control. The setter
			// rescales the progress step back into a question count before storing it.
			PropertyDescriptor descriptor = createPropertyDescriptor(Integer.class, propertyName, true, true);
			AbstractGetSet<?> getSet = new AbstractGetSet<Integer>(descriptor) {
				@Override
				public Integer getValue() {
					return presentationModel.getQuestionCountProgressValue();
				}
				@Override
				public void setValue(Integer newValue) {
					presentationModel.setQuestionCountProgressValue(newValue);
				}
			};
			return new SimpleProperty(this, descriptor, getSet);

		} else if(propertyName.equals("questionCount")) {
			// Writing goes through the model's setQuestionCount, which raises values below 5 to 5.
			PropertyDescriptor descriptor = createPropertyDescriptor(Integer.class, propertyName, true, true);
			AbstractGetSet<?> getSet = new AbstractGetSet<Integer>(descriptor) {
				@Override
				public Integer getValue() {
					return presentationModel.getQuestionCount();
				}
				@Override
				public void setValue(Integer newValue) {
					presentationModel.setQuestionCount(newValue);
				}
			};
			return new SimpleProperty(this, descriptor, getSet);

		} else if(propertyName.equals("callback")) {
			// Flags are readable false and writable true. Only setValue is overridden, so the
			// binding layer can inject the listener but never read it back.
			PropertyDescriptor descriptor = createPropertyDescriptor(ExamSettingsPresentationModel.ExamSettingsListener.class, propertyName, false, true);
			AbstractGetSet<?> getSet = new AbstractGetSet<ExamSettingsPresentationModel.ExamSettingsListener>(descriptor) {
				@Override
				public void setValue(ExamSettingsPresentationModel.ExamSettingsListener newValue) {
					presentationModel.setCallback(newValue);
				}
			};
			return new SimpleProperty(this, descriptor, getSet);

		}
		// Unrecognized names fall through to null so the framework can treat them as unknown.
		return null;
	}

	@Override
	public DataSetProperty tryToCreateDataSetProperty(String propertyName) {
		if(propertyName.equals("knowledgeAreaList")) {
			// Declared as a raw List. Items are wrapped one by one by the factory below.
			PropertyDescriptor descriptor = createDataSetPropertyDescriptor(List.class, propertyName);
			AbstractGetSet<?> getSet = new AbstractGetSet<List>(descriptor) {
				@Override
				public List getValue() {
					return presentationModel.getKnowledgeAreaList();
				}
			};
			// The factory ignores itemViewType and returns a new wrapper around a new
			// KnowledgeAreaItemPresentationModel on each call.
			RefreshableItemPresentationModelFactory factory = new RefreshableItemPresentationModelFactory() {
				@Override
				public RefreshableItemPresentationModel create(int itemViewType) {
					return new KnowledgeAreaItemPresentationModel$$IPM(new KnowledgeAreaItemPresentationModel());
				}
			};
			// Joins the descriptor, the list getter and the item factory into one property, using
			// the framework's default view pre-initialization.
			return new DataSetProperty(this, descriptor, new ListDataSet(factory, (AbstractGetSet<List>) getSet), PreInitializingViews.DEFAULT);

		}
		return null;
	}

	@Override
	public Function tryToCreateFunction(MethodDescriptor methodDescriptor) {
		// A new descriptor is built for each comparison, so matching depends on descriptor
		// equality rather than on object identity.
		if(methodDescriptor.equals(createMethodDescriptor("showCreateExam"))) {
			return new Function() {
			
				@Override
				public Object call(Object  ... args) {
					presentationModel.showCreateExam();
					// The wrapped method is void, so the Function reports null to its caller.
					return null;
				}
			
			};

		} else if(methodDescriptor.equals(createMethodDescriptor("knowledgeAreaEnabled", String.class))) {
			return new Function() {
			
				@Override
				public Object call(Object  ... args) {
					// Assumes exactly one argument that is a String, or the cast throws. The
					// primitive result is boxed and returned.
					Boolean result = presentationModel.knowledgeAreaEnabled((String) args[0]);
					return result;
				}
			
			};

		} else if(methodDescriptor.equals(createMethodDescriptor("beginTest"))) {
			return new Function() {
			
				@Override
				public Object call(Object  ... args) {
					presentationModel.beginTest();
					return null;
				}
			
			};

		} else if(methodDescriptor.equals(createMethodDescriptor("loadSettings"))) {
			return new Function() {
			
				@Override
				public Object call(Object  ... args) {
					presentationModel.loadSettings();
					return null;
				}
			
			};

		} else if(methodDescriptor.equals(createMethodDescriptor("showExamSettings"))) {
			return new Function() {
			
				@Override
				public Object call(Object  ... args) {
					presentationModel.showExamSettings();
					return null;
				}
			
			};

		} else if(methodDescriptor.equals(createMethodDescriptor("checkForActiveExam"))) {
			return new Function() {
			
				@Override
				public Object call(Object  ... args) {
					presentationModel.checkForActiveExam();
					return null;
				}
			
			};

		} else if(methodDescriptor.equals(createMethodDescriptor("saveSettings"))) {
			return new Function() {
			
				@Override
				public Object call(Object  ... args) {
					presentationModel.saveSettings();
					return null;
				}
			
			};

		}
		// Returns null for any descriptor not listed in eventMethods.
		return null;
	}
}
