package com.obbemex.passwordwallet;

import android.content.Context;
import android.util.Log;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.CreditCard;
import com.obbemex.model.DBObject;
import com.obbemex.model.GiftCard;
import com.obbemex.model.IDDocument;
import com.obbemex.model.Membership;
import com.obbemex.model.Passport;
import com.obbemex.model.SystemObject;
import com.obbemex.ui.utils.MyDateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Collects alert messages for credit cards, passports, ID documents, memberships and gift cards
 * whose expiry is being watched. Each reminded record has its last-reminder time saved to the
 * database.
 */
public class ExpiryDateReminder {

	
	private Context myCtx;
	private boolean isReminderOn;
	private String expiryReminderLookAhead;
	private Long dueTime;
	private String expiryRemainderFrequency;
	private int intervalDay;
	private ArrayList<String> alertList;
	private SystemObject sysObj;
	private final String dialogMessageAppend_1;
	private final String dialogMessageAppend_2;
	private List<DBObject> creditList;
	
	
	private List<DBObject> passportList;
	private List<DBObject> idDocumentList;
	private List<DBObject> membershipList;
	private List<DBObject> giftCardList;
	
	
	public ExpiryDateReminder(Context ctx){
		myCtx = ctx;
		sysObj = DbAdapter.getSingleInstance().getSystemObject();
		isReminderOn = false;
		expiryReminderLookAhead = sysObj.getRemLookAhead();
		expiryRemainderFrequency = sysObj.getRemFreq();
		// Reminder frequency is stored as text; a non-numeric value makes this throw
		// NumberFormatException.
		intervalDay = Integer.valueOf(expiryRemainderFrequency);
		alertList = new ArrayList<String>();
		dialogMessageAppend_1 = myCtx.getString(R.string.is_expiring_in);
		dialogMessageAppend_2 = myCtx.getString(R.string.days) + "!";
		
		// Sets isReminderOn from the look-ahead value, so a caller can call
		// startRecordExpiryDateCheck right after construction.
		isReminderOn();
	}
	
	/**
	 * Check if the reminder is on and set "isReminderOn" variable accordingly 
	 * @return isReminderOn
	 */
	public boolean isReminderOn(){
		// A look-ahead of "0" turns reminders off for the whole check.
		if(expiryReminderLookAhead.equalsIgnoreCase("0")){
			isReminderOn = false;
		}else
			isReminderOn = true;
		
		return isReminderOn;
	}
	
	/**
	 * Returns this instance's list. It is empty when reminders are off, and entries build up if
	 * called more than once.
	 */
	public ArrayList<String> startRecordExpiryDateCheck(){
		if(isReminderOn){
			// Look-ahead is subtracted straight from millisecond timestamps, so it is used as a
			// millisecond amount.
			dueTime = Long.valueOf(expiryReminderLookAhead);
			getAllRecordWithExpiryDate();
		}
		return alertList;
	}

	private void getAllRecordWithExpiryDate() {
		// Must run first because every setup method below reads these lists. The call order also
		// sets the alert order: credit cards first, gift cards last.
		getAllTypeList();
		// checking for any record of this type. 
		creditCardRecordSetup();
		passportRecordSetup();
		idDocumentRecordSetup();
		membershipRecordSetup();
		giftCardRecordSetup();
		
	}

	private void getAllTypeList() {
		creditList = DbAdapter.getSingleInstance().getCreditCards();
	    passportList = DbAdapter.getSingleInstance().getPassport();
	    idDocumentList = DbAdapter.getSingleInstance().getIDDocument();
	    membershipList = DbAdapter.getSingleInstance().getMembership();
	    giftCardList = DbAdapter.getSingleInstance().getGiftCard();
	}

	


	

	// Gift card record checking
	private void giftCardRecordSetup() {
		boolean isBeforeDueDate;
		boolean isNeedToRemind;
		if(giftCardList.size()>0){
			
			for(DBObject d : giftCardList) {

				GiftCard giftCard = new GiftCard();
				// Throws ClassCastException if the list holds any type other than GiftCard.
				giftCard = (GiftCard) d;
				
				
				// if exipry date empty then skip that entry
				// or if current date > expiry date then skip that entry
				if(giftCard.getExpiryDate() != null && giftCard.getExpiryDate().length() > 0){
					Calendar cal = Calendar.getInstance();
					long expiryTime;
					
					cal = MyDateFormat.convertYYYYMMDDToCalendar(giftCard.getExpiryDate());
					expiryTime = cal.getTimeInMillis();
					
					// whether the expiry falls inside the reminder look-ahead window
					isBeforeDueDate = isBeforeDueDateCheck(expiryTime);
					
					isNeedToRemind = false; 
					// A record whose last-reminder time is 0 keeps isNeedToRemind false, so it is
					// never added here.
					if( giftCard.getLastReminder() != 0){
						isNeedToRemind = isNeedToRemindCheck( giftCard.getLastReminder());
						
					}
					
					if(isBeforeDueDate && isNeedToRemind){
						
						int leftDays = beforeExpiryLeftDay(expiryTime);
						
						String name = giftCard.getName();
						addToAertDialogList(name, leftDays);
						
						// update Last Remind time to giftCard obj
						giftCard.setLastReminder(System.currentTimeMillis());
						giftCard.setModTime(System.currentTimeMillis());
						// update to the database
						giftCard.update();
					}
					
				}
			
			}
		}
	}


	private void membershipRecordSetup() {
		boolean isBeforeDueDate;
		boolean isNeedToRemind;
		if(membershipList.size()>0){
			
			for(DBObject d : membershipList){

				Membership memb = new Membership();
				memb = (Membership) d;
				
				
				// if exipry date empty then skip that entry
				// or if current date > expiry date then skip that entry
				if(memb.getExpiryDate() != null && memb.getExpiryDate().length() > 0){
					Calendar cal = Calendar.getInstance();
					long expiryTime;
					
					cal = MyDateFormat.convertYYYYMMDDToCalendar(memb.getExpiryDate());
					expiryTime = cal.getTimeInMillis();
					
					// whether the expiry falls inside the reminder look-ahead window
					isBeforeDueDate = isBeforeDueDateCheck(expiryTime);
					
					isNeedToRemind = false; 
					if( memb.getLastReminder() != 0){
						isNeedToRemind = isNeedToRemindCheck( memb.getLastReminder());
						
					}
					
					if(isBeforeDueDate && isNeedToRemind){
						
						int leftDays = beforeExpiryLeftDay(expiryTime);
						
						String name = memb.getName();
						addToAertDialogList(name, leftDays);
						
						// update Last Remind time to membership obj
						 memb.setLastReminder(System.currentTimeMillis());
						 memb.setModTime(System.currentTimeMillis());
						// update to the database
						memb.update();
					}
					
				}
				
			}
		}
	}


	private void idDocumentRecordSetup() {
		boolean isBeforeDueDate;
		boolean isNeedToRemind;
		if(idDocumentList.size()>0){
			
			for(DBObject d : idDocumentList) {

				IDDocument idDoc = new IDDocument();
				idDoc = (IDDocument) d;
				
				
				// if exipry date empty then skip that entry
				// or if current date > expiry date then skip that entry
				if(idDoc.getExpiryDate() != null){
					Calendar cal = Calendar.getInstance();
					long expiryTime;
					
					cal = MyDateFormat.convertYYYYMMDDToCalendar(idDoc.getExpiryDate());
					expiryTime = cal.getTimeInMillis();
					
					// whether the expiry falls inside the reminder look-ahead window
					isBeforeDueDate = isBeforeDueDateCheck(expiryTime);
					
					isNeedToRemind = false; 
					if( idDoc.getLastReminder() != 0){
						isNeedToRemind = isNeedToRemindCheck( idDoc.getLastReminder());
						
					}
					
					if(isBeforeDueDate && isNeedToRemind){
						
						int leftDays = beforeExpiryLeftDay(expiryTime);
						
						String name = idDoc.getName();
						addToAertDialogList(name, leftDays);
						
						// update Last Remind time to IDDocument obj
						idDoc.setLastReminder(System.currentTimeMillis());
						idDoc.setModTime(System.currentTimeMillis());
						// update to the database
						idDoc.update();
					}
					
				}
				
			}
		}
	}


	// Passport record checking
	private void passportRecordSetup() {
		boolean isBeforeDueDate;
		boolean isNeedToRemind;
		if(passportList.size()>0){

			for(DBObject d : passportList) {

				Passport passport = new Passport();
				passport = (Passport) d;
				
				
				// if exipry date empty then skip that entry
				// or if current date > expiry date then skip that entry
				if(passport.getExpiryDate() != null){
					Calendar cal = Calendar.getInstance();
					long expiryTime;
					
					cal = MyDateFormat.convertYYYYMMDDToCalendar(passport.getExpiryDate());
					expiryTime = cal.getTimeInMillis();
					
					// whether the expiry falls inside the reminder look-ahead window
					isBeforeDueDate = isBeforeDueDateCheck(expiryTime);
					
					isNeedToRemind = false; 
					if( passport.getLastReminder() != 0){
						isNeedToRemind = isNeedToRemindCheck( passport.getLastReminder());
						
					}
					
					if(isBeforeDueDate && isNeedToRemind){
						Log.d("Passport expiryTime", String.valueOf(expiryTime));
						int leftDays = beforeExpiryLeftDay(expiryTime);
						
						String name = passport.getName();
						addToAertDialogList(name, leftDays);
						
						// update Last Remind time to passport obj
						 passport.setLastReminder(System.currentTimeMillis());
						 passport.setModTime(System.currentTimeMillis());
						// update to the database
						passport.update();
					}
					
				}
				
			}
		}
	
	}


	private void creditCardRecordSetup(){
		boolean isBeforeDueDate;
		boolean isNeedToRemind;
		if(creditList.size()>0){
			
			for(DBObject d : creditList) {

				CreditCard creditCard = new CreditCard();
				creditCard = (CreditCard) d;
				
				
				// if exipry date empty then skip that entry
				// or if current date > expiry date then skip that entry
				if(creditCard.getExpDate() != null && creditCard.getExpDate().length() > 0){
					// Expected as six characters, "MMYYYY". Shorter text throws
					// StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
					String expDate = creditCard.getExpDate();
					
					int month = Integer.valueOf(expDate.substring(0, 2));
					int year = Integer.valueOf(expDate.substring(2,6));
					
					
					
					Calendar cal = Calendar.getInstance();

					// Calendar months are zero-based, so "03" becomes month 2. Expiry is taken as
					// the first day of that month at 00:00:00.
					cal.set(year, month - 1, 1, 0, 0, 0);
					long expiryTime = cal.getTimeInMillis();
					
					// whether the expiry falls inside the reminder look-ahead window
					isBeforeDueDate = isBeforeDueDateCheck(expiryTime);
					
					isNeedToRemind = false; 
					if( creditCard.getLastReminder() != 0){
						isNeedToRemind = isNeedToRemindCheck( creditCard.getLastReminder());
						
					}
					
					if(isBeforeDueDate && isNeedToRemind){
						
						int leftDays = beforeExpiryLeftDay(expiryTime);
						
						String name = creditCard.getName();
						addToAertDialogList(name, leftDays);
						
						// update Last Remind time to creditCard obj
						creditCard.setLastReminder(System.currentTimeMillis());
						creditCard.setModTime(System.currentTimeMillis());
						// update to the database
						creditCard.update();
					}
					
				}
				
			}
		}
	}

	private void addToAertDialogList(String name, int leftDays) {
		
		// Builds: name, the "is expiring in" text, the day count, then the "days" text with "!"
		// appended.
		alertList.add(name + " " + dialogMessageAppend_1 + " " + leftDays + " " + dialogMessageAppend_2);
		
	}
	
	
	
	/**
	 * Check whether the expiry falls inside the look-ahead window: the current time has reached
	 * the expiry time minus the look-ahead, and the expiry time has not passed yet.
	 * @return isBeforeDueDate
	 */
	private boolean isBeforeDueDateCheck(long expiryTime) {
		
		boolean isBeforeDueDate;
		
		Long nowTime = System.currentTimeMillis();
		// Time until the window opens; zero or less once now has reached expiryTime minus
		// dueTime.
		Long timeDiff = expiryTime - dueTime - nowTime;
		
		if(timeDiff <= 0 && nowTime < expiryTime)
			isBeforeDueDate = true;
		else
			isBeforeDueDate = false;
		
		return isBeforeDueDate;
	}
	
	/**
	 * calculate remaining days from current Time to expiry time
	 */
	private int beforeExpiryLeftDay(long expiryTime) {
		Long nowTime = System.currentTimeMillis();
		
		long diff = expiryTime - nowTime;
		
		// A day is 86,400,000 ms, which fits in an int. Integer division truncates, so 2 days 23
		// hours left gives 2.
		return (int) (diff / (1000 * 60 * 60 * 24));
	}
	

	
	/**
	 * check whether it's time to remind the item expiry date again or not
	 */
	private boolean isNeedToRemindCheck(long mLastRemind) {
		
		boolean isNeedToRemind = false;
		
		Long now = System.currentTimeMillis();
		
		// Whole days, truncated. With intervalDay 7, a gap of 7.9 days gives 7, which is not
		// greater than 7, so there is no reminder; 8 days gives true.
		int diffDays = (int) ((now - mLastRemind)/(1000 * 60 * 60 * 24));
		
		if(diffDays > intervalDay){
			isNeedToRemind = true;
		}
		
		return isNeedToRemind;
	}

	
	
	
	
}
