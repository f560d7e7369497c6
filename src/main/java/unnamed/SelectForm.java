package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class SelectForm extends Form {

    private TextField seedField = new TextField("Enter a number between 0 and 1000000000", "", 10, TextField.NUMERIC);
	
	public SelectForm () {

		// Allocate the parent
		super("Select Game");
		
		append(seedField);
	}
	
	// Returns the entered game number, or 0 if it can't be parsed
	public int parseSeed () {
		
		int seed;
		try {
			// A 10-digit entry can exceed the int range. parseInt then throws, as on an empty
			// field, and 0 is returned.
			seed = Integer.parseInt(seedField.getString());
		} catch (Exception e) {
			return 0;
		}
		
		return seed;
	}
}
