/*
 * Opens a page object by first opening its chain of parent pages. navigateToPage gets the parent
 * through getParent, which caches it and, when none was passed in, builds it by reflection from
 * the subclass's first type argument. It then runs beforeOpenPage, openPage, waitForPageToLoad and
 * afterOpenPage in that order.
 */
package com.brisarix.webdriver;

import java.lang.reflect.ParameterizedType;

import org.apache.log4j.Logger;

public abstract class TWBaseTestPage<P extends TWTestPage<D>, D> implements TWTestPage<D>{
	protected P parent;
	static Logger log = Logger.getLogger(TWBaseTestPage.class.getName());
	

	public String getText() {
		return null;
	}
	
	/**
	 * Because the default isPageOpen returns false, a page that does not override it is reopened
	 * on every call.
	 */
	public void navigateToPage(Object... Args){
		parent = getParent();
		
		if (!isPageOpen(Args)) {
			if (parent != null) {
				parent.navigateToPage(Args);
			}
			beforeOpenPage(Args);
			openPage(Args);
			waitForPageToLoad();
			afterOpenPage();
		}
    }
	
	public TWBaseTestPage(P parent) {
		this.parent = parent;
	}

	public final P getParent() {
		if (parent == null) {
			parent = initParent();
		}
		return parent;
	}

	@SuppressWarnings("unchecked")
	protected P initParent() {
		try {
			// The parent page type is the first type argument of the subclass's generic superclass
			Class<P> pageClass = (Class<P>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
			// An interface type argument gives no class to build, so the page has no parent;
			// newInstance needs an accessible no-arg constructor, and any failure, including a
			// generic superclass without type arguments, is logged and gives null.
			if (pageClass.isInterface()) {
				return null;
			}
			parent = pageClass.newInstance();
			return parent;
		} catch (Exception e) {
			log.info("Not Able init parent class"+e.getMessage());
		}
		return null;

	}
	
	protected void beforeOpenPage(final Object... Args) {

	}
	
	protected abstract void openPage(final Object... Args);

	public boolean isPageOpen(final Object... Args) {
		return false;
	}

	protected void afterOpenPage() {
	
	}


	public void waitForPageToLoad() {
		
	}
}
