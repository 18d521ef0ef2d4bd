/*
 * Base for LCDUI input forms: subclasses add labelled text fields, choice groups and checkboxes,
 * set optional command labels and types, then call buildForm last to append the tracked items and
 * create the commands. inputItems and itemLabels share one index per field, so getFieldText,
 * getChoiceIndex and the validation helpers address fields by the order they were added. Commands
 * are dispatched by type to overridable hooks, and startWorker runs the subclass's run on a new
 * thread for network work.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class FormScreen extends Form implements Runnable, CommandListener, ItemCommandListener {

    /**
     * Parent midlet.
     */
    MainCanvas app;
    // the same controller, under the name some subclasses read
    MainCanvas controller;
    
    /**
     * Screen specific worker thread.
     */
    Thread worker = null;
    
    /**
     * Screen identifier.
     */
    short screenId;
    
    /**
     * Array of command types for optional commands available on this form.
     */
    int[] commandTypes;
    
    /**
     * Array of labels of optional commands.
     */
    String [] commandLabels;
    
    /**
     * Input field data flags. Use for marking optional fields.
     */
    boolean[] optionalFlags;
    
    /**
     * List of all displayed items in the screen for easy removal.
     */
    Vector allItems = new Vector();
    
    /**
     * List of all input fields.
     */
    Vector inputItems = new Vector();
    
    /**
     * List of labels of the fields.
     */
    Vector itemLabels = new Vector();

    public FormScreen(MainCanvas app, String title) {
        super(title);
        // app and controller hold the same controller.
        this.app = app;
        this.controller = app;
    }

    /**
     * Process generic commands.
     *
     * @param c
     * @param d
     */
    public void commandAction(Command c, Displayable d) {
        // Dispatch is by command type, not label: BACK calls onCancel, CANCEL calls onBack, HELP
        // calls onAlternate, SCREEN calls onHelp, and EXIT does nothing.
        switch (c.getCommandType()) {
            case Command.BACK: {
                onCancel();
            }
            break;

            case Command.CANCEL: {
                onBack();
            }
            break;

            case Command.HELP: {
                onAlternate();
            }
            break;

            case Command.OK: {
                onAccept();
            }
            break;

            case Command.SCREEN: {
                onHelp();
            }
            break;

            case Command.EXIT: {
            }
            break;
        }
    }

    /**
     * Application command handler for user input.
     *
     * @param c
     * @param item
     */
    public void commandAction(Command c, Item item) {
        StringItem stringItem;

        Enumeration entries = allItems.elements();
        Item entry;

        while (entries.hasMoreElements()) {
            entry = (Item) entries.nextElement();
            if (entry == item && entry instanceof StringItem) {
                stringItem = (StringItem) entry;
                if (stringItem.getAppearanceMode() == Item.BUTTON) {
                    stringItem.getText();
                }
            }
        }
    }

    /**
     * The hooks below are empty; subclasses override those their commands reach.
     */
    public void onAccept() {
    }

    public void onCancel() {
    }

    public void onBack() {
    }

    public void onHelp() {
    }

    public void onAlternate() {
    }

    /**
     * @param label
     * @param value
     * @param maxLength
     * @param options
     */
    public final void addTextField(String label, String value, int maxLength, int options) {
        
        // Longer initial values become maxLength - 3 chars plus "...", exactly maxLength in total;
        // a 25-char value with maxLength 20 keeps 17 chars. maxLength must be at least 3 when the
        // value can be longer.
        if (value.length() > maxLength) {
            value = new StringBuffer().append(value.substring(0, maxLength - 3)).append("...").toString();
        }

        StringItem labelItem = new StringItem("", label);
        TextField textField = new TextField("", value, maxLength, options);

        // Label and field take the same index in itemLabels and inputItems, and both go to
        // allItems in display order.
        itemLabels.addElement(labelItem);
        inputItems.addElement(textField);

        allItems.addElement(labelItem);
        allItems.addElement(textField);
    }

    /**
     * @param label
     * @param elements
     */
    public final void addChoice(String label, String[] elements) {
        addChoiceGroup(label, Choice.EXCLUSIVE, elements, null);
    }

    /**
     * @param label
     * @param elements
     * @param selectedElements
     */
    public final void addMultiChoice(String label, String[] elements, boolean[] selectedElements) {
        addChoiceGroup(label, Choice.MULTIPLE, elements, selectedElements);
    }

    private void addChoiceGroup(String label, int type, String[] elements, boolean[] selectedElements) {
        StringItem labelItem = new StringItem("", label);
        ChoiceGroup choice = new ChoiceGroup("", type, elements, null);

        // Exclusive groups pass null and keep the default selection; for multiple groups flags
        // apply up to the shorter array.
        if (selectedElements != null) {
            for (int i = 0; i < elements.length && i < selectedElements.length; i++) {
                choice.setSelectedIndex(i, selectedElements[i]);
            }
        }

        itemLabels.addElement(labelItem);
        inputItems.addElement(choice);
        
        allItems.addElement(labelItem);
        allItems.addElement(choice);
    }

    /**
     * @param label
     * @param selected
     */
    public final void addCheckbox(String label, boolean selected) {
        String[] elements = new String[1];
        elements[0] = label;

        StringItem labelItem = new StringItem("", label);
        ChoiceGroup choice = new ChoiceGroup("", Choice.MULTIPLE, elements, null);
        choice.setSelectedIndex(0, selected);
        choice.setFitPolicy(Choice.TEXT_WRAP_ON);

        // Only the choice reaches the form; its single option shows the label, while the label
        // item still fills itemLabels to keep the indexes aligned.
        itemLabels.addElement(labelItem);
        inputItems.addElement(choice);
        allItems.addElement(choice);
    }

    /**
     * @param i
     * @return
     */
    public final String getFieldText(int i) {
        // Index i counts input fields in the order added; a non-text field gives null.
        Item item = (Item) inputItems.elementAt(i);
        if (item instanceof TextField) {
            return ((TextField) item).getString();
        }
        return null;
    }

    /**
     * @param i
     * @return
     */
    public final int getChoiceIndex(int i) {
        Item item = (Item) inputItems.elementAt(i);
        if (item instanceof ChoiceGroup) {
            // For a MULTIPLE group getSelectedIndex returns -1, the same as for a non-choice
            // field.
            return ((ChoiceGroup) item).getSelectedIndex();
        }
        return -1;
    }

    /**
     * @param i
     * @param j
     */
    public final boolean isChoiceSelected(int i, int j) {
        Item item = (Item) inputItems.elementAt(i);
        if (item instanceof ChoiceGroup) {
            ChoiceGroup choiceGroup = ((ChoiceGroup) item);
            return choiceGroup.isSelected(j);
        }
        
        return false;
    }

    /**
     * @param i
     * @param j
     */
    public final void setSelected(int i, int j) {
        Item item = (Item) inputItems.elementAt(i);
        if (item instanceof ChoiceGroup) {
            ChoiceGroup choiceGroup = ((ChoiceGroup) item);
            // In an exclusive group selecting j clears the others; non-choice fields are ignored.
            choiceGroup.setSelectedIndex(j, true);
        }
    }

    public void run() {
    }

    public final void startWorker() {
        // Each call creates a new max-priority thread on this form's run; earlier workers are not
        // tracked.
        worker = new Thread(this);
        worker.setPriority(Thread.MAX_PRIORITY);
        worker.start();
    }

    /**
     * Leaves the form; the controller shows its canvas again.
     */
    public final void stopWorker() {
        app.clearFormScreen();
    }

    public final void buildForm() {
        int i, j;
        j = inputItems.size();
        // Every field starts required, and the array is recreated here, so fields can be marked
        // optional only after buildForm.
        optionalFlags = new boolean[j];
        for (i = 0; i < j; i++) {
            optionalFlags[i] = false;
        }

        Enumeration entries = allItems.elements();
        while (entries.hasMoreElements()) {
            append((Item)entries.nextElement());
        }

        // optional commands
        Command command;
        int count;
        // Command i uses commandLabels[i] with commandTypes[i], so commandTypes must be at least
        // as long; all get priority 1.
        if (commandLabels != null) {
            count = commandLabels.length;
            for (i = 0; i < count; i++) {
                command = new Command(commandLabels[i], commandTypes[i], 1);
                addCommand(command);
            }
        }
        
        // This form listens to its own commands, which dispatch to the hooks.
        setCommandListener(this);
    }

    /**
     * Collect names of empty fields
     *
     * @return  Vector of names of fields that have been left empty
     */
    protected Vector collectEmptyFields() {
        int i, j;
        Vector names = new Vector();
        j = inputItems.size();
        for (i = 0; i < j; i++) {
            Item item = (Item) inputItems.elementAt(i);
            // Only empty text fields not flagged optional are named, by their label text; this
            // reads optionalFlags, so buildForm must have run.
            if (item instanceof TextField) {
                if (((TextField) item).size() == 0) {
                    if (!optionalFlags[i]) {
                        names.addElement(((StringItem) itemLabels.elementAt(i)).getText());
                    }
                }
            }
        }

        // null rather than an empty vector signals that nothing is missing.
        if (names.size() > 0) {
            return names;
        } else {
            return null;
        }
    }

    /**
     * Reports characters other than letters and digits.
     *
     * @return  true if invalid characters were found
     */
    public final boolean checkInvalidChars(String check) {
        int i, j;
        char c;
        char[] chars;

        chars = check.toCharArray();
        Vector invalid = new Vector();
        boolean found = false;
        for (i = 0, j = chars.length; i < j; i++) {
            c = chars[i];
            // Only ASCII letters and digits pass; every other char is listed, repeats included, so
            // "a b!" lists the space and "!". An empty string returns false.
            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
            } else {
                found = true;
                invalid.addElement(String.valueOf(chars[i]));
            }
        }
        if (found) {
            app.showAlert(new StringBuffer().append(Resources.invalidCharsText).append(AppStore.join(invalid.elements())).toString(), Resources.errorTitle);
            return true;
        }

        return false;
    }

    /**
     * Check fields for emptiness
     *
     * @return  true if some required fields are empty
     */
    public boolean reportEmptyFields() {
        int i, j;
        Vector names;
        if ((names = collectEmptyFields()) != null) {
            StringBuffer sb = new StringBuffer();
            sb.append(Resources.emptyFieldsText);
            // Names are joined with ", " and no trailing separator, e.g. "Name, Email".
            for (i = 0, j = names.size(); i < j; i++) {
                if (i != (j - 1)) {
                    sb.append(names.elementAt(i));
                    sb.append(", ");
                } else {
                    sb.append(names.elementAt(i));
                }
            }
            
            app.showAlert(sb.toString(), Resources.errorTitle);
            return true;
        }
        return false;
    }
}
