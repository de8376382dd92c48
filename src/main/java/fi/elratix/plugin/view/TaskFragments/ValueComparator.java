/*
 * Orders IndexVariable objects by their index field; as a raw Comparator, compare casts both
 * arguments and throws ClassCastException for any other type.
 */
package fi.elratix.plugin.view.TaskFragments;

import fi.elratix.plugin.IndexVariable;

import java.util.Comparator;

class ValueComparator implements Comparator
{
	final FormFragment fragment;
	
	ValueComparator(FormFragment newForm)
	{
		this.fragment = newForm;
	}
	
	/**
	 * Orders by ascending index. Equal indexes compare as equal.
	 */
	public int compareValues(IndexVariable t, IndexVariable t2) 
	{
		if(t.index < t2.index)
			return -1;
		else if(t.index > t2.index)
			return 1;
		else
			return 0;
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		
		return compareValues((IndexVariable)arg0, (IndexVariable)arg1);
	}
}
