/*
 * Holds the record-type catalogue and the import-side field validation used when values arrive as
 * raw text. The TYPE enum and parallel int constants identify record kinds, and getTypeName turns
 * a kind into a lowercase key. ModelValidator loads localized error messages and card-type names
 * from Android resources once, in its constructor. Its validate methods share one pattern: blank
 * or null input becomes an empty string and passes unchecked, while non-blank input is checked and
 * either returned or rejected with an Exception whose message is one of those localized strings.
 */
package com.obbemex.model;

import android.content.Context;

import com.obbemex.passwordwallet.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.validator.GenericValidator;
import org.apache.commons.validator.routines.DoubleValidator;
import org.apache.commons.validator.routines.UrlValidator;

public class Model {
		 
		/**
		 * Declaration order sets each constant's ordinal, so reordering changes ordinal-based
		 * lookups.
		 */
		public enum TYPE {
					CREDIT_CARD, WEBSITE, EMAIL, MEMBERSHIP, ID_DOCUMENT, BANK_ACCOUNT, PASSPORT, OTHERS, GIFT_CARD
		}
		
		/**
		 * These ints are not the enum ordinals: each is the ordinal plus one, e.g. CREDIT_CARD has
		 * ordinal 0 but value 1, GIFT_CARD ordinal 8 but value 9.
		 */
		public static final int CREDIT_CARD 	= 1;
		public static final int WEBSITE 		= 2;
		public static final int EMAIL 			= 3;
		public static final int MEMBERSHIP 		= 4;
		public static final int ID_DOCUMENT 	= 5;
		public static final int BANK_ACCOUNT 	= 6;
		public static final int PASSPORT 		= 7;
		public static final int OTHERS 			= 8;
		public static final int GIFT_CARD 		= 9;
		
		/**
		 * Maps each enum constant to a fixed lowercase key; a null type throws
		 * NullPointerException from the switch rather than reaching default.
		 */
		public static String getTypeName(TYPE type) {
				
				String name;
				
				switch (type) {
				
				case CREDIT_CARD:
						
						name = "credit_card";
						break;
						
				case WEBSITE:
						
						name = "website";
						break;
				
				case EMAIL:
						
						name = "email";
						break;
						
				case MEMBERSHIP:
						
						name = "membership";
						break;
						
				case ID_DOCUMENT:
						
						name = "id_document";
						break;
						
				case BANK_ACCOUNT:
						
						name = "bank_account";
						break;
						
				case PASSPORT:
						
						name = "passport";
						break;
					
				case OTHERS:
						
						name = "others";
						break;
					
				case GIFT_CARD:
						
						name = "gift_card";
						break;
					
				// Reached only if a constant is added to TYPE without a matching case here.
				default:
						
					    name = "unknown";
						break;
				}
				
				return name;
		}
		
		/**
		 * Every validate method takes one raw field value and returns the value to store, or
		 * throws with a localized message the caller can prefix with a column label.
		 */
		public static class ModelValidator {
				
				/**
				 * Static and reassigned by every constructor call, so all instances resolve
				 * strings through the most recently supplied context.
				 */
				private static Context mContext;
				
				/**
				 * Lazily filled by getSingleInstance; once set, later calls return it unchanged
				 * regardless of the context passed.
				 */
				public static ModelValidator 		model;
				/**
				 * Month then four-digit year, e.g. "052024"; validateDateFormat compares the
				 * requested format to this string to decide on zero-padding.
				 */
				public static final String 			CC_DATE_FORMAT 	= "MMyyyy";
				public static final String 			DATE_FORMAT 		= "yyyyMMdd";
				public static final String 			EMPTY_STRING 		= "";
				
				/**
				 * Full-match pattern for an eight-digit year-month-day value with years 1900–2099,
				 * checked per month length, with a separate branch for Feb 29 in leap years.
				 */
				public static String regexYYYYMMDD 				= "^((((19|20)(([02468][048])|([13579][26]))0229))|((20[0-9][0-9])|(19[0-9][0-9]))((((0[1-9])|(1[0-2]))((0[1-9])|(1[[0-9]])|(2[0-8])))|((((0[13578])|(1[02]))31)|(((0[1,3-9])|(1[0-2]))(29|30)))))$"; // yyyyMMdd 
				/**
				 * Month part accepts 01–12 or a single digit, year part accepts a four-digit
				 * 19xx/20xx or a two-digit year, so "052024" and "524" both match.
				 */
				public static String regexYYYYMM 					= "^(1[0-2]|0[1-9]|\\d)(20\\d{2}|19\\d{2}|0(?!0)\\d|[1-9]\\d)$"; // yyyyMM
				
				/**
				 * Empty until the constructor fills them from resources; reading them on an
				 * instance always yields the resolved text.
				 */
				public String ERR_CREDITCARD 				= "";
				public String ERR_AMOUNT 					= "";
				public String ERR_URL 						= "";
				public String ERR_GENDER_EMPTY 				= "";
				public String ERR_GENDER 					= "";
				public String ERR_NUMBER 					= "";
				public String ERR_LABEL 					= "";
				public String ERR_PHONE 					= "";
				public String ERR_EMPTY 					= "";
				
				public String MALE_CHAR 					= "";
				public String FEMALE_CHAR 					= "";
				public String COLUMN 						= "";
				
				/**
				 * Accepted one-letter card codes; validateCreditCardType checks single-character
				 * input against this list and lists it in its error message.
				 */
				public String CREDIT_CARD_TYPE[]        	= new String[]{"V","M","A","D","J","O","N"}; //visa, master, amex, discover, jcb, other, diners
				/**
				 * Localized card-type names from resources; validateCreditCardType maps each to
				 * its one-letter code.
				 */
				private String visa;
				private String master;
				private String amex;
				private String discover;
				private String jcb;
				private String other;
				private String dinners;
				
				/**
				 * Needs a Context whose resources define every string id used here; a missing id
				 * makes getString throw during construction.
				 */
				public ModelValidator(Context context) {
						
						mContext 				= context;
						
						ERR_CREDITCARD 			= getString(R.string.import_creditcard_error); 
						ERR_AMOUNT 				= getString(R.string.import_amount_error); 
						ERR_URL 				= getString(R.string.import_url_error); 
						ERR_GENDER_EMPTY 		= getString(R.string.import_gender_empty); 
						ERR_GENDER 				= getString(R.string.import_gender_invalid_error); 
						ERR_NUMBER 				= getString(R.string.import_number_error); 
						ERR_PHONE 				= getString(R.string.import_phone_error); 
						ERR_EMPTY  				= getString(R.string.import_value_error);
						
						visa 					= getString(R.string.card_type_1);
						master 					= getString(R.string.card_type_2);
						amex 					= getString(R.string.card_type_3);
						discover 				= getString(R.string.card_type_4);
						jcb 					= getString(R.string.card_type_5);
						other 					= getString(R.string.card_type_6);
						dinners 				= getString(R.string.card_type_7);
						
						MALE_CHAR 				= "M";
						FEMALE_CHAR 			= "F";
				}
				
				public String getString( int resId ) {
						
						return mContext.getString(resId);
				}
				
				/**
				 * Passes the varargs as format arguments, so resource placeholders are filled in
				 * order, e.g. min then max for the length error.
				 */
				public String getString( int resId, Object ...objects ) {
					
						return mContext.getString(resId, objects);
				}
				
				/**
				 * Builds the message used when a CSV row has too few fields; length is the
				 * required field count.
				 */
				public String getLengthError( int length ) {
						
						return getString(R.string.import_length_error, length);
				}
				
				/**
				 * Formats a column label from a 1-based column number, which callers prepend to a
				 * field error.
				 */
				public String getColumn( int column ) {
					
						return getString(R.string.import_column, column);
				}
				
				/**
				 * Not synchronized; two threads calling it while model is null can each build an
				 * instance.
				 */
				public static ModelValidator getSingleInstance( Context context ) {
						
						if ( model == null )
								model = new ModelValidator(context);
						
						return model;
				}
				
				/**
				 * Never throws; only normalizes blank or null to the empty string.
				 */
				public String validateString( String src ) { 
						
						String value = src;
						value = GenericValidator.isBlankOrNull(value) ? EMPTY_STRING : value;
						
						return value;
				}
				
				/**
				 * Same normalization as validateString, then rejects the result if it is empty, so
				 * whitespace-only input fails too.
				 */
				public String validateStringWithException( String src ) throws Exception { 
							
						String value = src;
						value = GenericValidator.isBlankOrNull(value) ? EMPTY_STRING : value;
						
						if (GenericValidator.isBlankOrNull(value)) {
				
								throw new Exception(ERR_EMPTY);
						}
							
						return value;
				}
				
				/**
				 * A non-blank value is passed to CreditCard.checkCreditValid, and a result of "X"
				 * is treated as rejection; other results accept the value as given.
				 */
				public String validateCreditCard( String src ) throws Exception { 
						
						String value = src;
						value = GenericValidator.isBlankOrNull(value) ? EMPTY_STRING : value;
						
						if ( !value.equals(EMPTY_STRING) ) {
							
								String result = CreditCard.checkCreditValid( value );
								if ( result.equals("X") ) {
										throw new Exception(ERR_CREDITCARD);
								}
						}
						
						return value;
				}
				
				/**
				 * Returns the original text, not the parsed Double, so the stored value keeps its
				 * formatting.
				 */
				public String validateDouble( String src ) throws Exception { 
							
						String value = src;
						value = GenericValidator.isBlankOrNull(value) ? EMPTY_STRING : value;
						
						if ( !value.equals(EMPTY_STRING) ) {
								
								DoubleValidator validator = 	DoubleValidator.getInstance();
								// DoubleValidator returns null when the text does not parse as a
								// number under the default locale, which triggers the error.
								Double val = validator.validate(value);
									
								if (val == null) {
										
										throw new Exception(ERR_AMOUNT);
								}
						}
							
						return value;
				}
				
				/**
				 * Validation uses a possibly prefixed copy, but the caller gets the value
				 * unchanged.
				 */
				public String validateURL( String src ) throws Exception { 
							
						String value = src;
						value = GenericValidator.isBlankOrNull(value) ? EMPTY_STRING : value;
						
						if ( !value.equals(EMPTY_STRING) ) {
								
								UrlValidator validator =  new UrlValidator();
								String testValue = value;
								
								if ( !testValue.startsWith("https") && !testValue.startsWith("http") && !testValue.startsWith("ftp") )
										testValue = "http://" + testValue;
								
								if ( !validator.isValid( testValue )) {
										
										throw new Exception(ERR_URL);
								}
						}
							
						return value;
				}
				
				/**
				 * Blank input is allowed and returned as empty; otherwise the value is upper-cased
				 * first, so "f" returns "F".
				 */
				public String validateGender( String src ) throws Exception { 
							
						String value = src;
						
						if ( GenericValidator.isBlankOrNull(value) ) {
								
								value = EMPTY_STRING;
						} else {
								
								value = value.toUpperCase();
								
								if ( !value.equals(MALE_CHAR) && !value.equals(FEMALE_CHAR) ) {
										
										throw new Exception(ERR_GENDER);
								}
						}
							
						return value;
				}
				
				/**
				 * Unlike the other validators, blank input fails here, since a card type is
				 * required.
				 */
				public String validateCreditCardType( String src ) throws Exception { 
						
						String value = src;
						
						if (GenericValidator.isBlankOrNull(value)) {
				
								throw new Exception(ERR_EMPTY);
						}
						
						// A one-letter value is matched only against the codes; it never falls
						// through to the name lookup, so an unknown letter goes straight to the
						// error.
						if ( value.length() == 1 ) { // like V, M, A
								
								boolean found = false;
								for ( String item : CREDIT_CARD_TYPE ) {
										
										if ( value.equals(item) ) {
												
												found = true;
									
												break;
										}
								}
								
								if ( found )
											return value;
						} else { // like visa, mastercard
								
								// Matching is exact and case-sensitive against the resource
								// strings; the first match wins in this order.
								if ( value.equals(visa) ) {
										
										value = "V";
								} else if ( value.equals(amex) ) {
										
										value = "A";
								} else if ( value.equals(master) ) {
										
										value = "M";
								} else if ( value.equals(jcb) ) {
										
										value = "J";
								} else if ( value.equals(discover) ) {
										
										value = "D";
								} else if ( value.equals(other) ) {
										
										value = "O";
								
								} else if ( value.equals(dinners) ) {
										
										value = "N";
								} else
										value = null;
								
								if ( value != null )
										return value;
						}
						
						// The error lists the accepted names followed by the accepted codes, each
						// in Arrays.toString bracket form.
						String returnVal = new String ( Arrays.toString(new String[] {visa, amex, master, jcb, discover, other, dinners}) + "," + Arrays.toString(CREDIT_CARD_TYPE) );  
								
						throw new Exception(getString(R.string.import_type_error, returnVal));
				}
				
				/**
				 * Returns tempValue, so a padded month such as "052024" replaces the raw "52024"
				 * the caller passed.
				 */
				public String validateDateFormat( String src, String format ) throws Exception { 
							
						String value = src;
						value = GenericValidator.isBlankOrNull(value) ? EMPTY_STRING : value;
						String tempValue = value;
						
						if ( !value.equals(EMPTY_STRING) ) {
								
								if ( format.equals(CC_DATE_FORMAT) ) {
									
										// Only a five-character value gets one leading zero; a
										// four-character value like "5524" becomes "05524" and is
										// then checked by the year-month pattern.
										if ( value.length() < CC_DATE_FORMAT.length() )
												tempValue = "0" + value;
								}
		
								// Any format other than DATE_FORMAT, including formats other than
								// CC_DATE_FORMAT, is checked with the year-month pattern.
								if ( format.equals(DATE_FORMAT) ) {
										
										if ( !isAValidYYYYMMDD(tempValue) ) {
												
												throw new Exception(getString(R.string.import_date_error, format));
										}
								} else {
										
										if ( !isAValidYYYYMM(tempValue) ) {
												
												throw new Exception(getString(R.string.import_date_error, format));
										}
								}
						}
							
						return tempValue;
				}
				
				public static boolean isAValidYYYYMMDD( String date ) {
			    	   
						return Pattern.matches(regexYYYYMMDD, date);
				}
				
				public static boolean isAValidYYYYMM( String date ) {
			    	   
						return Pattern.matches(regexYYYYMM, date);
				}
				
				/**
				 * Round-trip check: the value is valid only if parsing then reformatting
				 * reproduces it exactly, which rejects forms the parser accepts but would print
				 * differently.
				 */
				public static boolean isValidDate( String value, String dateFormat ) {
					
						boolean isValid;
						SimpleDateFormat format = new SimpleDateFormat( dateFormat, Locale.US );
					
						// Non-lenient parsing rejects out-of-range fields such as month 13 instead
						// of rolling them into the next year.
						format.setLenient(false);
			
						try {
						
								Date myDate = format.parse( value );
						
								isValid = value.equals( format.format(myDate) );
						} catch ( ParseException | IllegalArgumentException e ) {
						
								isValid = false;
						}
				
						return isValid;
				}
				
				/**
				 * Phone symbols are stripped only for the numeric test, e.g. "(555)123-4567" is
				 * checked as "5551234567", yet the original text is returned.
				 */
				public String validateNumber( String src, boolean isPhoneSymbolCheck ) throws Exception { 
							
						String value = src;
						value = GenericValidator.isBlankOrNull(value) ? EMPTY_STRING : value;
						
						if ( !value.equals(EMPTY_STRING) ) {
								
								String val = value;
									
								if ( isPhoneSymbolCheck ) {
									
										try {
									
												val = value.replace("-", "");
												val = val.replace("(", "");
												val = val.replace(")", "");
										} catch (Exception e ) {
									
												e.printStackTrace();
										}
								}
								
								// isNumeric uses the default locale, so grouping and decimal
								// separators valid there are accepted.
								if ( !isNumeric(val) ) {
										
										throw new Exception(ERR_NUMBER);
								}
						}
							
						return value;
				}
				
				/**
				 * Empty input passes; otherwise the whole value must match isPhoneNumberCorrect's
				 * pattern.
				 */
				public String validatePhoneNumber( String src ) throws Exception {
					
						String value = src;
						value = GenericValidator.isBlankOrNull(value) ? EMPTY_STRING : value;
					
						if ( !value.equals(EMPTY_STRING) ) {
							
								if ( !isPhoneNumberCorrect(value) ) {
									
										throw new Exception(ERR_PHONE);
								}
						}
						
						return value;
					}
				
				/**
				 * Bounds are inclusive, and empty input skips the check even when min is above
				 * zero.
				 */
				public String validateStringLength( String src, int min, int max ) throws Exception {
					
						String value = src;
						value = GenericValidator.isBlankOrNull(value) ? EMPTY_STRING : value;
					
						if ( !value.equals(EMPTY_STRING) ) {
							
								if ( value.length() < min || value.length() > max ) {
									
										throw new Exception(getString(R.string.import_length_error, min, max));
								}
						}
						
						return value;
				}
				
				/**
				 * Needs an optional prefix ("+" with 3–4 digits 1–9, "0" with four, or "00" with
				 * three) and optional hyphen, then 8–20 digits; "+1234-12345678" matches, "555
				 * 1234" does not.
				 */
				private boolean isPhoneNumberCorrect(String pPhoneNumber) {
					
				        Pattern pattern = Pattern.compile("((\\+[1-9]{3,4}|0[1-9]{4}|00[1-9]{3})\\-?)?\\d{8,20}");
				        Matcher matcher = pattern.matcher(pPhoneNumber);
				        return matcher.matches();
				}
				
				/**
				 * Parsing stops at the first character the locale format cannot use; the string is
				 * numeric only if that index reaches its end, so "12a" stops at 2 of 3 and fails.
				 */
				private boolean isNumeric( String str ) {
					
					  	NumberFormat formatter = 	NumberFormat.getInstance();
					    ParsePosition pos = 		new ParsePosition(0);
					    
					    formatter.parse(str, pos);
					    return str.length() == pos.getIndex();
				}
		}
}
