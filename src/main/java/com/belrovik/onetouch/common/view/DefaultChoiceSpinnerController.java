/*
 * Default ChoiceSpinner controller that labels each choice with its toString, uses the same label
 * for the chosen item, shows an empty string when nothing is chosen, and does nothing on any
 * event.
 */
package com.belrovik.onetouch.common.view;

public class DefaultChoiceSpinnerController implements ChoiceSpinner.ChoiceSpinnerController
{
    public String getChoiceString(Object object)
    {
        // object must not be null, since toString is called on it directly.
        return object.toString();
    }

    public String getChosenString(Object object)
    {
        return getChoiceString(object);
    }

    public String getNothingChosenString()
    {
        return "";
    }

    public void onChoiceSelected(int position, Object choice)
    {
    }

    @Override
    public void onNothingSelected()
    {
        
    }

    @Override
    public void onEmptyListPressed()
    {
        
    }
}
