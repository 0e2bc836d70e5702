/*
 * Renders a complete wizard page from a WizardConfiguration bean that it looks up through the
 * enclosing Struts form and the property attribute. doStartTag drives the steps, title, content
 * and navigation tag handlers in that order. Their start, body and end calls are made by hand.
 * generateStepList walks the nested steps against the progress array, marking each step complete,
 * active or future and returning the active step's title and JSP name. That pair is then used by
 * the title and content sections, and printButtons emits the hidden fields and button script
 * matching the top-level progress.
 */
package com.cisco.aesop.gui.taglibs;

import com.cisco.taglib.ui.WizardContentTag;
import com.cisco.taglib.ui.WizardNavTag;
import com.cisco.taglib.ui.WizardStepTag;
import com.cisco.taglib.ui.WizardStepsTag;
import com.cisco.taglib.ui.WizardTitleTag;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.html.FormTag;
import org.apache.struts.util.RequestUtils;

/**
 * This class implements the wizard tag
 */
public class WizardTag extends TagSupport {
    
    private String property;
    private String stepsWidth;
    /**
     * Default cancel handler, replaced by setCancelonclick; it calls the cancelButton function
     * that printButtons emits.
     */
    private String cancelonclick= "javascript:cancelButton();";
    private WizardConfiguration wizardConfiguration;
    /**
     * Holds the active step as {display title, JSP name}; both stay empty when no step is active.
     */
    private String[] currentPage = {"", ""};
    
    public int doStartTag() throws JspException {
        
        // The bean name comes from the nearest enclosing Struts form tag, or stays null when there
        // is none.
        String form = null;
        FormTag formTag = (FormTag)findAncestorWithClass(this, FormTag.class);
        if(formTag != null) {
            form = formTag.getName();
        }
        
        // get property from current request
        wizardConfiguration =
            (WizardConfiguration)RequestUtils.lookup(pageContext, form, property, null);
        
        // invoke tag handler
        WizardStepsTag wizardStepsTag = new WizardStepsTag();
        // Each helper tag gets its page context and parent before doStartTag, and is ended and
        // released after, as a JSP container would do.
        wizardStepsTag.setPageContext(pageContext);
        wizardStepsTag.setParent(this);
        wizardStepsTag.setWidth(stepsWidth);
        int evalStatusSteps = wizardStepsTag.doStartTag();
        // The step list is built only when the steps tag allows its body, so currentPage keeps its
        // empty default otherwise, and the title and include then use empty strings.
        if (evalStatusSteps != Tag.SKIP_BODY)
            currentPage = generateStepList(wizardStepsTag, wizardConfiguration.getSteps(), 0, 0);
        wizardStepsTag.doEndTag();
        wizardStepsTag.release();
        
        // invoke tag handler for title
        BodyContent bodyContent = null;
        WizardTitleTag wizardTitleTag = new WizardTitleTag();
        wizardTitleTag.setPageContext(pageContext);
        wizardTitleTag.setParent(this);
        int   evalStatus =  wizardTitleTag.doStartTag();
        if (evalStatus != Tag.SKIP_BODY) {
            // For a buffered body, pushBody redirects getOut to the new body content, so the title
            // is written there until popBody restores the writer.
            if (evalStatus != Tag.EVAL_BODY_INCLUDE) {
                bodyContent = pageContext.pushBody();
                wizardTitleTag.setBodyContent(bodyContent);
                wizardTitleTag.doInitBody();
            }
            do {
                try {
                    // The loop repeats the title for as long as doAfterBody asks for another pass.
                    pageContext.getOut().write("<br />" + currentPage[0]);
                } catch (IOException ioe) {
                    throw new JspException(ioe);
                }
            } while (wizardTitleTag.doAfterBody() == BodyTag.EVAL_BODY_AGAIN);
            if (evalStatus != Tag.EVAL_BODY_INCLUDE)
                pageContext.popBody();
        }
        wizardTitleTag.doEndTag();
        wizardTitleTag.release();
        
        // invoke tag handler for content
        WizardContentTag wizardContentTag = new WizardContentTag();
        wizardContentTag.setPageContext(pageContext);
        wizardContentTag.setParent(this);
        evalStatusSteps = wizardContentTag.doStartTag();
        if (evalStatusSteps != Tag.SKIP_BODY) {
            // do the real work
            try {
                // The included page is prefix + JSP name + suffix, e.g. "/wiz/" + "b1" + ".jsp"
                // gives "/wiz/b1.jsp"; any failure is wrapped in a JspException.
                pageContext.include(wizardConfiguration.getJspPathPrefix() + currentPage[1] +
                                        wizardConfiguration.getJspPathSuffix());
            } catch (Exception ioe) {
                throw new JspException(ioe);
            }
        }
        wizardContentTag.doEndTag();
        wizardContentTag.release();
        int wizardSteps = wizardConfiguration.getSteps().size();
        int[] progress = wizardConfiguration.getProgress();
        
        // invoke tag handler for navigation
        WizardNavTag wizardNavTag = new WizardNavTag();
        wizardNavTag.setPageContext(pageContext);
        wizardNavTag.setParent(this);
        wizardNavTag.setName("wizAction");
        // Back is offered past the first top-level step, or on it once a sub-step beyond the first
        // is reached, e.g. progress {0,1}.
        if (progress[0] > 0  ||  (progress[0] == 0 && progress [1] > 0))
            wizardNavTag.setBackvalue("javascript:backButton();");
        // Next is shown until the top-level index reaches the last step; there Finish replaces it.
        // For 3 steps, progress[0] of 2 gives Finish.
        if (wizardSteps-1 != progress[0])
            wizardNavTag.setNextvalue("javascript:nextButton();");
        else
            wizardNavTag.setFinishvalue("javascript:finishButton();");
        wizardNavTag.setCancelonclick(cancelonclick);
        // The finish label is looked up by the "base.finish" key.
        wizardNavTag.setFinishtext(PropertyUtils.getKeyValue(pageContext, "base.finish"));
        evalStatus = wizardNavTag.doStartTag();
        if (evalStatus != Tag.SKIP_BODY) {
            try {
                printButtons();
            } catch (IOException ioe) {
                throw new JspException(ioe);
            }
        }
        wizardNavTag.doEndTag();
        wizardNavTag.release();
        
        
        // The wizard produces all of its output here, so the rest of the page is processed
        // normally.
        return EVAL_PAGE;
    }
    //--------------------------------------------------------------------------------------
    private String[] generateStepList(WizardStepsTag stepsTag, ArrayList steps, int state, int level) 
            throws JspException {
        
        // progress[level] is the index of the current step at each nesting depth.
        int[] progress = wizardConfiguration.getProgress();
        int allTopSteps = steps.size();
        
        String currentPage[] = {"", ""};
        
        for (int i=0; i<allTopSteps; i++) {
            WizardStep step = (WizardStep)steps.get(i);
            String strLevel = "";
            
            // CALL WIZARD STEP TAG
            WizardStepTag wizardStepTag = new WizardStepTag();
            wizardStepTag.setPageContext(pageContext);
            wizardStepTag.setParent(stepsTag);
            // State -1 means the parent step is complete, 0 means the parent is on the current
            // path, and 1 means it lies ahead. With state -1 all children are complete, and with
            // state 1 they fall through to future.
            if (state == -1)
                wizardStepTag.setState("complete");
            else if ((state == 0 && i < progress[level] && step.getSubSteps().size() == 0) ||
                     (state == 0 && i <= progress[level] && step.getSubSteps().size() > 0))
                wizardStepTag.setState("complete");
            else if (state == 0 && i == progress[level] && step.getSubSteps().size() == 0) {
                wizardStepTag.setState("active");
                currentPage[0] = step.getName();
                currentPage[1] = step.getJspName();
            } else {
                wizardStepTag.setState("future");
            }
            // Each nesting level indents the caption by six non-breaking spaces.
            for (int j=0; j<level; j++)
                strLevel += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
            wizardStepTag.setCaption(strLevel + step.getName());
            wizardStepTag.doStartTag();
            wizardStepTag.doEndTag();
            wizardStepTag.release();
            
            // Child state follows the parent. With progress {1,0}, step A at index 0 passes -1,
            // step B at index 1 passes 0, and a later step passes 1. B's first sub-step is then
            // active.
            String[] subCurrentPage = 
                generateStepList(stepsTag, step.getSubSteps(), 
                                 state!= 0? state: (i < progress[level] ? -1: (i == progress[level] ? 0: 1 )), 
                                 level+1);
            // An active descendant replaces the result, prefixed by this step's name, e.g. "B -
            // B1", while its JSP name passes up unchanged.
            if (subCurrentPage[0].length() > 0) {
                currentPage[0] = step.getName() + " - " + subCurrentPage[0];
                currentPage[1] = subCurrentPage[1];
            }
        }
        
        return currentPage;
    }
    
    //--------------------------------------------------------------------------------------
    private void printButtons() throws IOException {
        JspWriter out = pageContext.getOut();
        ArrayList steps = wizardConfiguration.getSteps();
        int wizardSteps = steps.size();
        // Only the top-level progress index decides the buttons; sub-step progress plays no part
        // here.
        int step = wizardConfiguration.getProgress()[0];
        
        // The hidden fields carry the button action, target JSP and request type that the emitted
        // functions fill in before calling doSubmit.
        out.println("<INPUT type='hidden' name='next_step' value=''>");
        out.println("<INPUT type='hidden' name='wizAction' value=''>");
        out.println("<INPUT type='hidden' name='request_type' value=''>");
        out.println("<script>");
        out.println("   var wizard_form = document.forms[0];");
        
        // Next targets the JSP name of the following top-level step, and this branch runs only
        // when one exists. The last step gets a finish function instead.
        if (wizardSteps-1 != step) {
            out.println("function nextButton() {");
                out.println("if (Validated())   return;");
                    out.println("wizard_form.request_type.value = 'next';");
                        out.println("wizard_form.next_step.value = '" + 
                                     ((WizardStep)steps.get(step+1)).getJspName() + "';");
                            out.println("wizard_form.wizAction.value = 'Next';");
                                out.println("doSubmit(0);");
                                    out.println("}");
        } else {
            out.println("function finishButton() {");
                out.println("if (Validated())   return;");
                    out.println("wizard_form.request_type.value = 'finish';");
                        out.println("wizard_form.wizAction.value = 'Finish';");
                            out.println("doSubmit(0);");
                                out.println("}");
        }
        
        out.println("function backButton() {");
            out.println("wizard_form.request_type.value = 'back';");
                // On the first top-level step there is no previous page, so '-1' is sent as the
                // back target.
                if (step != 0) {
                    out.println("wizard_form.next_step.value = '" + 
                                 ((WizardStep)steps.get(step-1)).getJspName() + "';");

                } else {
                    out.println("wizard_form.next_step.value = '-1';");
                }
                    out.println("wizard_form.wizAction.value = 'Back';");
                        out.println("doSubmit(0);");
                            out.println("}");
        
        out.println("function cancelButton() {");
            out.println("wizard_form.request_type.value = 'cancel';");
                out.println("wizard_form.wizAction.value = 'Cancel';");
                    out.println("doSubmit(0);");
                        out.println("}");
                            // The script calls Validated, doSubmit and cuesInitWizard;
                            // cuesInitWizard runs as soon as the script is loaded.
                            out.println("cuesInitWizard();");
                                out.println("</script>");
    }
    
    //--------------------------------------------------------------------------------------
    // PROPERTIES
    //--------------------------------------------------------------------------------------
    public void setProperty(String property) {
        this.property = property;
    }
    //--------------------------------------------------------------------------------------
    public void setStepsWidth(String stepsWidth) {
        this.stepsWidth = stepsWidth;
    }
    //--------------------------------------------------------------------------------------
    public void setCancelonclick(String onclick) {
        this.cancelonclick = onclick;
    }
}
