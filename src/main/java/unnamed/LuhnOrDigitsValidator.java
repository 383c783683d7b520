package unnamed;

import android.text.TextUtils;
import android.widget.EditText;

public class LuhnOrDigitsValidator extends Validator {
	
	public final int validationMode;
	
	// mode 1 accepts everything
	public LuhnOrDigitsValidator() {
		super(null);
		validationMode = 1;
	}
	
	public LuhnOrDigitsValidator(String errorMessage, int mode) {
		super(errorMessage);
		this.validationMode = mode;
	}
	
	@Override
	public boolean isValid(EditText editText) {
		
		switch(validationMode){
			// any other mode: digits only
			default:
				// Empty text counts as digits only, so it passes.
				return TextUtils.isDigitsOnly(editText.getText());
			case 0:
				try {
					String text = editText.getText().toString();
					// Luhn check: going from the rightmost digit, every second digit
					// is doubled (minus 9 if above 9); the sum must be a multiple of 10.
					
					int sum = 0;
					boolean alternate = false;
					// Example: 79927398713 sums to 70, so it is valid.
					for(int i = text.length() - 1; i >= 0; i--) {
						// Any non-digit throws and the catch returns false. Empty text sums to 0
						// and passes.
						int n = Integer.parseInt(text.substring(i, i + 1));
						if(alternate) {
							n *= 2;
							if(n > 9) {
								// For 10 to 18 this equals n - 9. Example: 16 gives 7.
								n = (n % 10) + 1;
							}
						}
						sum += n;
						alternate = !alternate;
					}
					
					return (sum % 10 == 0);
				} catch(Exception e) {
					return false;
				}
				//mode nothing;
			case 1:
				return true;
		}
	}
	
}
