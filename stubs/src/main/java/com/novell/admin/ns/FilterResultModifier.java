/*
 * Stand-in for the directory admin API's FilterResultModifier (outside code): a search modifier
 * whose filters name a class and attribute conditions. Conditions compare with "=" (ignoring
 * case) and are joined left to right by the logical operator ("&" or "|") given with the one
 * before.
 */
package com.novell.admin.ns;

import com.novell.application.console.snapin.ResultModifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterResultModifier extends ResultModifier
{
	private final List<Filter> m_filters = new ArrayList<Filter>();

	public FilterResultModifier(String name)
	{
		super(name);
	}

	public void addFilter(Filter filter)
	{
		m_filters.add(filter);
	}

	public Filter[] getFRMFilters()
	{
		return m_filters.toArray(new Filter[m_filters.size()]);
	}

	/** Joins two results by a logical operator, "|" or anything else for "and". */
	static boolean join(Boolean before, String logical, boolean next)
	{
		if (before == null)
			return next;
		return "|".equals(logical) ? before || next : before && next;
	}

	public static class Filter
	{
		private final String m_className;
		private final List<FilterItemGroupPair> m_pairs = new ArrayList<FilterItemGroupPair>();

		public Filter(String className)
		{
			m_className = className;
		}

		public String getClassName()
		{
			return m_className;
		}

		public void addFilterItemGroupPair(FilterItemGroup group, String logical)
		{
			m_pairs.add(new FilterItemGroupPair(group, logical));
		}

		public FilterItemGroupPair[] getFilterItemGroupPairs()
		{
			return m_pairs.toArray(new FilterItemGroupPair[m_pairs.size()]);
		}

		public boolean matches(NSObject object)
		{
			Boolean result = null;
			String logical = null;
			for (FilterItemGroupPair pair : m_pairs)
			{
				result = join(result, logical, pair.getFilterItemGroup().matches(object));
				logical = pair.m_logical;
			}
			return result == null || result;
		}

		public static class FilterItemGroupPair
		{
			private final FilterItemGroup m_group;
			private final String m_logical;

			FilterItemGroupPair(FilterItemGroup group, String logical)
			{
				m_group = group;
				m_logical = logical;
			}

			public FilterItemGroup getFilterItemGroup()
			{
				return m_group;
			}
		}
	}

	public static class FilterItemGroup
	{
		private final List<FilterItem> m_items = new ArrayList<FilterItem>();

		public void addFilterItem(String attributeName, String compare, String value, String logical)
		{
			m_items.add(new FilterItem(attributeName, compare, value, logical));
		}

		public FilterItem[] getFilterItems()
		{
			return m_items.toArray(new FilterItem[m_items.size()]);
		}

		boolean matches(NSObject object)
		{
			Boolean result = null;
			String logical = null;
			for (FilterItem item : m_items)
			{
				result = join(result, logical, item.matches(object));
				logical = item.m_logical;
			}
			return result == null || result;
		}

		public static class FilterItem
		{
			private final String m_attributeName;
			private final String m_compare;
			private final String m_value;
			private final String m_logical;

			FilterItem(String attributeName, String compare, String value, String logical)
			{
				m_attributeName = attributeName;
				m_compare = compare;
				m_value = value;
				m_logical = logical;
			}

			public String getAttributeName()
			{
				return m_attributeName;
			}

			public String getCompareFilter()
			{
				return m_compare;
			}

			public String getAttributeValue()
			{
				return m_value;
			}

			public String getLogicalFilter()
			{
				return m_logical;
			}

			boolean matches(NSObject object)
			{
				ObjectAttribute attribute = object.getAttribute(m_attributeName);
				if (attribute != null)
				{
					for (Object value : Collections.list(attribute.getValueComponents()))
					{
						if (value.toString().equalsIgnoreCase(m_value))
							return true;
					}
				}
				return false;
			}
		}
	}
}
