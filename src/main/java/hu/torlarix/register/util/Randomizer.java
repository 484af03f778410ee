/*
 * Produces random strings for filling forms with test data: digit strings, dates,
 * social-number-like values, postal codes and addresses. Words come from the shared LoremIpsum
 * instance. getRandomZip and getAddress combine the digit helpers with those words in several
 * orders and with different separators.
 */
package hu.torlarix.register.util;

import com.thedeanda.lorem.LoremIpsum;

import java.util.Random;

public class Randomizer {
	
	static LoremIpsum lorem = new LoremIpsum();
	
	/**
	 * Builds digitCount digits and then replaces the first one with "0", so the length stays
	 * digitCount; for 3 the result looks like "047". digitCount must be at least 1, because
	 * substring(1, 0) on an empty string throws.
	 */
	public static String getRandomNumberDigitsStartWithZero(int digitCount) {
		Random rand = new Random();
		String nums = "";
		for (int i = 0; i < digitCount; i++) {
			nums += rand.nextInt(10);
		}
		return "0" + nums.substring(1, nums.length());
	}
	
	public static String getRandomNumberDigits(int digitCount) {
		Random rand = new Random();
		String nums = "";
		for (int i = 0; i < digitCount; i++) {
			nums += rand.nextInt(10);
		}
		return nums;
	}
	
	/**
	 * Years run from 1950 to 1999, and days are capped at 28 so every month gives a valid date.
	 * Single-digit parts are zero-padded, so 1987, 3, 9 becomes "1987-03-09".
	 */
	public static String getRandomDate() {
		Random rand = new Random();
		int year = rand.nextInt(50) + 1950;
		int month = rand.nextInt(12) + 1;
		int day = rand.nextInt(28) + 1;
		
		return year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
	}
	
	public static String getRandomSocialNumber() {
		Random rand = new Random();
		
		// Half of the results carry a "TAJ" prefix, for example "TAJ123456789" or "123456789".
		return (rand.nextBoolean() ? "TAJ" : "") + getRandomNumberDigits(9);
	}
	
	public static String getRandomZip() {
		
		// Digit count for the numeric part, from 2 to 11.
		int rand = new Random().nextInt(10) + 2;
		
		// Picks one of 15 formats: a word and digits joined directly, by a hyphen or by a space,
		// in either order, or a word or digits alone.
		switch (new Random().nextInt(15)) {
		
		case 0:
			return lorem.getWords(1) + getRandomNumberDigits(rand);

		case 1:
			return lorem.getWords(1) + getRandomNumberDigitsStartWithZero(rand);
		
		case 2:
			return getRandomNumberDigits(rand) + lorem.getWords(1);

		case 3:
			return getRandomNumberDigitsStartWithZero(rand) + lorem.getWords(1);
		
		case 4:
			return lorem.getWords(1) + "-" + getRandomNumberDigits(rand);

		case 5:
			return lorem.getWords(1) + "-" + getRandomNumberDigitsStartWithZero(rand);
		
		case 6:
			return getRandomNumberDigits(rand) + "-" + lorem.getWords(1);
		
		case 7:
			return getRandomNumberDigitsStartWithZero(4) + "-" + lorem.getWords(1);
	
		case 8:
			return lorem.getWords(1) + " " + getRandomNumberDigits(rand);

		case 9:
			return lorem.getWords(1) + " " + getRandomNumberDigitsStartWithZero(rand);

		case 10:
			return getRandomNumberDigits(rand) + " " + lorem.getWords(1);

		case 11:
			return getRandomNumberDigitsStartWithZero(rand) + " " + lorem.getWords(1);

		case 12:
			return lorem.getWords(1);
			
		case 13:
			return getRandomNumberDigitsStartWithZero(rand);
			
		case 14:
			return getRandomNumberDigits(rand);
			
		default:
			return "";
			
		}
	}
	
	/**
	 * Returns one to three lorem words and two digits, in random order, separated by a space.
	 */
	public static String getAddress() {
		if (new Random().nextBoolean()) {
			return lorem.getWords(new Random().nextInt(3) + 1) + " " + getRandomNumberDigits(2);
		} else {
			return getRandomNumberDigits(2) + " " + lorem.getWords(new Random().nextInt(3) + 1);
		}
	}
}
