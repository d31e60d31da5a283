/*
 * Supplies JavaBeans introspection data for Tree. The constructor builds one method descriptor per
 * method that Tree declares, and each call to getMethodDescriptors returns that same array.
 * Descriptions come from Messages keys. A missing key simply leaves the description unset.
 */
package com.dradalia.treeagepro.oi.impl;

import com.dradalia.treeagepro.oi.Messages;
import com.dradalia.treeagepro.oi.Tree;

import java.beans.BeanDescriptor;
import java.beans.MethodDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;
import java.util.MissingResourceException;

/**
 * @exclude
 */
public final class ITreeBeanInfo extends SimpleBeanInfo {

	private final MethodDescriptor[] methods;

	@Override
	public BeanDescriptor getBeanDescriptor() {
		
		BeanDescriptor desc = new BeanDescriptor(Tree.class);
		
		try {
			desc.setShortDescription(Messages.getString("ITreeBeanInfo.description")); 
		}
		catch (MissingResourceException e) {
			// discard
		}
		
		return desc;
	}
	
	/**
	 * Example: a declared method find(String, int) returning boolean gets the name "find(String,
	 * int)" and the display name "find(String, int)" followed by the separator message and then
	 * "boolean". Because the name includes parameter types, overloaded methods get distinct names.
	 */
	public ITreeBeanInfo() {
		Method[] ms = Tree.class.getDeclaredMethods();
		methods = new MethodDescriptor[ms.length];
		for (int i=0; i<ms.length; i++) {
			MethodDescriptor md = new MethodDescriptor(ms[i]);
			
			String returnType = ms[i].getReturnType().getSimpleName();
			Class<?>[] params = ms[i].getParameterTypes();
			StringBuilder ps = new StringBuilder();
			for (int j=0; j<params.length; j++) {
				ps.append(params[j].getSimpleName());
				if (j<(params.length-1)) {
					ps.append(", ");
				}
			}
			
			String signature = ms[i].getName()+"("+ps+")";
			md.setDisplayName(signature + Messages.getString("ITreeBeanInfo.separator") + returnType);  //$NON-NLS-1$
			md.setName(signature);
			
			try {
				md.setShortDescription(Messages.getString("ITreeBeanInfo.method_"+ms[i].getName())); 
			}
			catch (MissingResourceException e) {
				// discard
			}
			
			methods[i] = md;
		}
	}

	@Override
	public MethodDescriptor[] getMethodDescriptors() {
		return methods;
	}
}
