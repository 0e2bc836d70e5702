package com.cisco.aesop.mediamaster.ui.utils;

import com.cisco.aesop.mediamaster.ui.UIComponent;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Utility methods for UI components.
 */
public class UIComponentUtils
{
    /**
     * Constructs a Map object.
     *
     * @return The Map object
     */
    public static Map createElementMap()
    {
        // This is a plain unsynchronized HashMap, which accepts a null key and null values.
        return new HashMap();
    }

    /**
     * Gets the specified UI Element.
     *
     * @param elements The map of defined elements
     * @param elementId The name of element to get.
     *
     * @return The UI Element of the specified name. Null if no such element exists.
     */
    public static Object getUIElement(Map elements, String elementId)
    {
        // A null map behaves as an empty one, so lookups give null.
        if(elements == null)
        {
            return null;
        }
        return elements.get(elementId);
    }

    /**
     * Sets the specified UI Element.
     *
     * @param elements The map of defined elements
     * @param elementId The name of the element to be set. This should match
     *        the accessor string (getter or setter)
     * @param element The UI element. This should be an instance of
     *        a UIComponent or a class which extends the Swing component.
     * @param keepExisting True if an element already stored under the specified
     * key should be kept. False if the set call should be unconditional.
     * This can be used to fully reset the underlying map.
     */
    public static void setUIElement(Map elements,
                                    String elementId,
                                    Object element,
                                    boolean keepExisting)
    {
        if(elements == null)
        {
            return;
        }
        // keepExisting only protects non-null values. A key that maps to null is overwritten as if
        // absent.
        if(keepExisting && (getUIElement(elements, elementId) != null))
        {
            // Do not allow resetting of known elements.
            return;
        }
        // Storing null under an id makes every get and set helper here treat that id as missing.
        elements.put(elementId, element);
    }

    /**
     * Convenience method which answers whether the UI element of the
     * specified set which has the specified elementId is enabled.
     * The UI elements should be instances of UIComponent or classes
     * which extend Swing components.
     *
     * @param elements The map of defined elements.
     * @param elementId The name of the element to be checked. This should match
     *        the accessor string (getter or setter).
     * @return True if the element with the given id is enabled, false if it is not.
     *        If no such element exists then false is returned.
     */
    public static boolean getUIElementEnabled(Map elements,
                                              String elementId)
    {
        if(elements == null)
        {
            return false;
        }
        // The map value acts as a parent. When it is a UIComponent, the same elementId is looked
        // up again inside it.
        Object componentParent = getUIElement(elements, elementId);
        if(componentParent == null)
        {
            return false;
        }
        // This starts as true, so a stored object that is neither a UIComponent nor a Component
        // counts as enabled.
        boolean userSettingOfEnabled = true;
        if(componentParent instanceof UIComponent)
        {
            UIComponent uiComponentParent = (UIComponent)componentParent;
            // The UIComponent's own setting is consulted only when it knows this id; otherwise it
            // does not veto.
            Object component = uiComponentParent.getUIElement(elementId);
            if(component != null)
            {
                userSettingOfEnabled =
                    uiComponentParent.getUIElementEnabled(elementId);
            }
        }
        boolean componentSettingOfEnabled = true;
        // An object can be both a UIComponent and a Component. Both checks then apply and must
        // agree.
        if(componentParent instanceof Component)
        {
            componentSettingOfEnabled = ((Component)componentParent).isEnabled();
        }

        // Elements count as enabled only if they are programmatically enabled
        // and the potential component itself is enabled.
        return  componentSettingOfEnabled && userSettingOfEnabled;
    }

    /**
     * Convenience method which ensures that the UI components for the
     * specified set which have the specified elementId have their
     * enabled state programmatically set.  The UI elements should be
     * instances of UIComponent or classes which extend Swing components.
     *
     * @param elements The map of defined elements.
     * @param elementId The name of the element to be set. This should match
     *        the accessor string (getter or setter).
     * @param enabled True if the element with the given id should be enabled, false
     *        if it should be disabled.
     */
    public static void setUIElementEnabled(Map elements,
                                           String elementId,
                                           boolean enabled)
    {
        if(elements == null)
        {
            return;
        }
        Object componentParent = getUIElement(elements, elementId);
        if(componentParent == null)
        {
            return;
        }
        // The UIComponent branch takes precedence. An object that is also a Component never has
        // its own setEnabled called, and nothing changes when the inner lookup is null.
        if(componentParent instanceof UIComponent)
        {
            UIComponent uiComponentParent = (UIComponent)componentParent;
            Object component = uiComponentParent.getUIElement(elementId);
            if(component != null)
            {
                uiComponentParent.setUIElementEnabled(elementId, enabled);
            }
        }
        else if(componentParent instanceof Component)
        {
            ((Component)componentParent).setEnabled(enabled);
        }
    }

    /**
     * Convenience method which answers whether the UI element of the
     * specified set which has the specified elementId is visible.
     * The UI elements should be instances of UIComponent or classes
     * which extend Swing components.
     *
     * @param elements The map of defined elements.
     * @param elementId The name of the element to be checked. This should match
     *        the accessor string (getter or setter).
     * @return true if the element with the given id is visible, false if it is not.
     *        If no such element exists then false is returned.
     */
    public static boolean getUIElementVisible(Map elements,
                                              String elementId)
    {
        if(elements == null)
        {
            return false;
        }
        Object componentParent = getUIElement(elements, elementId);
        if(componentParent == null)
        {
            return false;
        }
        // This starts as true, so a stored object that is neither a UIComponent nor a Component
        // counts as visible.
        boolean userSettingOfVisible = true;
        if(componentParent instanceof UIComponent)
        {
            UIComponent uiComponentParent = (UIComponent)componentParent;
            Object component = uiComponentParent.getUIElement(elementId);
            if(component != null)
            {
                userSettingOfVisible =
                    uiComponentParent.getUIElementVisible(elementId);
            }
        }
        boolean componentSettingOfVisible = true;
        // Both settings are combined with AND. Hiding either the component or the programmatic
        // setting hides the element.
        if(componentParent instanceof Component)
        {
            componentSettingOfVisible = ((Component)componentParent).isVisible();
        }

        // Elements count as visible only if they are programmatically visible
        // and the potential component itself is visible.

        return  componentSettingOfVisible && userSettingOfVisible;
    }

    /**
     * Convenience method which ensures that the UI components for the
     * specified set which have the specified elementId have their
     * visible state programmatically set.  The UI elements should be
     * instances of UIComponent or classes which extend Swing components.
     *
     * @param elements The map of defined elements.
     * @param elementId The name of the element to be set. This should match
     *        the accessor string (getter or setter).
     * @param visible True if the element with the given id should be visible,
     *        false if it should not.
     */
    public static void setUIElementVisible(Map elements,
                                           String elementId,
                                           boolean visible)
    {
        if(elements == null)
        {
            return;
        }
        Object componentParent = getUIElement(elements, elementId);
        if(componentParent == null)
        {
            return;
        }
        // As with enabled, a UIComponent is handled only through its own setter, never through
        // Component.setVisible.
        if(componentParent instanceof UIComponent)
        {
            UIComponent uiComponentParent = (UIComponent)componentParent;
            Object component = uiComponentParent.getUIElement(elementId);
            if(component != null)
            {
                uiComponentParent.setUIElementVisible(elementId, visible);
            }
        }
        else if(componentParent instanceof Component)
        {
            ((Component)componentParent).setVisible(visible);
        }
    }

    /**
     * Sets the background color on all elements of the set which are
     * components.
     * @param elements The map of defined elements.
     * @param background The color for the background. Nothing is changed if null.
     */
    public static void setUIElementsBackground(Map elements, Color background)
    {
        if(elements == null)
        {
            return;
        }
        // true selects setBackground in the shared helper.
        setUIElementsColor(elements, background, true);
    }

    /**
     * Sets the foreground color on all elements of the set which are
     * components.
     * @param elements The map of defined elements.
     * @param foreground The color for the foreground. Nothing is changed if null.
     */
    public static void setUIElementsForeground(Map elements, Color foreground)
    {
        if(elements == null)
        {
            return;
        }
        setUIElementsColor(elements, foreground, false);
    }

    /*
     * Convenience method used to wrap the internal functionality of both
     * setUIElementsForeground and setUIElementsBackground.
     *
     * @param elements The map of defined elements.
     * @param color The desired color, must be non-null.
     * @param background True if the call should specify setting the background
     *        color on all set elements, false it should be the foreground.
     */
    public static void setUIElementsColor(Map elements,
                                          Color color,
                                          boolean background)
    {
        if(elements == null)
        {
            return;
        }
        // A null color changes nothing, so colors cannot be cleared back to inherited values
        // through these methods.
        if(color == null)
        {
            return;
        }

        Set elementsKeySet = elements.keySet();
        if(elementsKeySet == null)
        {
            return;
        }
        Iterator elementsItr = elementsKeySet.iterator();
        if(elementsItr == null)
        {
            return;
        }
        while(elementsItr.hasNext())
        {
            // Keys must be Strings; any other key type causes a ClassCastException here.
            String elementId = (String)elementsItr.next();
            // Null values and values that are not Components, including UIComponents that are not
            // Components, are skipped.
            Object componentParent = getUIElement(elements, elementId);
            if(componentParent == null)
            {
                continue;
            }
            if(!(componentParent instanceof Component))
            {
                continue;
            }
            Component tmpComp = (Component)componentParent;
            if(background)
            {
                // Only component state changes and the map is never modified, so the key iterator
                // stays valid.
                tmpComp.setBackground(color);
            }
            else
            {
                tmpComp.setForeground(color);
            }
        }
    }
}
