/*
 * Holds one patient's personal, address and contact data, filled from a server JSON object or
 * field by field through setters, and turns it back into a flat key/value map for saving. The
 * constructor reads the JSON keys, strips '#' from the social number and replaces an empty name.
 * getMapForNewPatient writes the data under pt_ keys with nulls turned into empty strings, and
 * getMapForEditPatient reuses that map but sends the real id instead of "0". Each of the three
 * phones is stored as country code, area code, number and description.
 */
package hu.torlarix.register.model;

import android.util.Log;

import hu.torlarix.register.util.NonNullMap;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Patient implements Serializable {
    /**
     * The combined name, countryName and language are read from JSON but are not written into
     * either request map.
     */
    String patientId, name, birth, sex, firstName, lastName, infoLine, country, zip, city, address;
    String phoneCountry, phoneArea, phoneNumber;
    String phone2Country, phone2Area, phone2Number;
    String phone3Country, phone3Area, phone3Number;
    String phoneDescription, phone2Description, phone3Description;
    /**
     * Both enable flags are kept as the strings received and sent back unchanged; no conversion to
     * boolean is done.
     */
    String smsEnabled, smsNumber;
    String autoemailEnabled, contactEmail;
    String title;
    String email;
    String birthFirstName;
    String birthLastName;
    String mothersName;
    String socialNumber;
    String company;
    String countryName;
    String language;
    /**
     * Never read from JSON; it reaches the request maps only after setPassword.
     */
    private String password;
    String oepDocumentType;
    String oepDocumentNumber;

    public Patient() {
    }

    /**
     * Only pt_id and pt_name are required and throw JSONException when missing; every other key
     * uses optString, so an absent key gives an empty string, or "hu" for the language.
     */
    public Patient(JSONObject j) throws JSONException {
        this.patientId = j.getString("pt_id");
        this.name = j.getString("pt_name");
        this.birth = j.optString("pt_birth", "");
        this.company = j.optString("pt_companyname");

        this.title = j.optString("pt_name_title");

        this.country = j.optString("pt_address_country");
        this.zip = j.optString("pt_address_zip");
        this.city = j.optString("pt_address_city");
        this.address = j.optString("pt_address_street");
        // Exposed only through getLanguage and not sent back in the request maps.
        this.language = j.optString("pt_default_language", "hu");

        this.email = j.optString("pt_email");

        this.infoLine = j.optString("pt_infoline");

        this.birthFirstName = j.optString("pt_birthname_firstname");
        this.birthLastName = j.optString("pt_birthname_lastname");
        this.mothersName = j.optString("pt_mothername");
        this.sex = j.optString("pt_sex");
        this.socialNumber = j.optString("pt_socialnumber");
        // Every '#' is removed, so a received value such as "12#34#56" is stored as "123456".
        this.socialNumber = this.socialNumber.replace("#", "");

        this.firstName = j.optString("pt_name_firstname");
        this.lastName = j.optString("pt_name_lastname");
        // Read from the plain "country" key, separately from the address country in
        // pt_address_country; only setCountryName changes it later.
        this.countryName = j.optString("country");

        // An empty pt_name is replaced by a fixed string, so the name is never blank right after
        // parsing; setName can still set any value.
        if (this.name.equals("")) {
            this.name = "_Névtelen";
        }

        // Each phone slot has four parts, read here for slots 3, 2 and 1; getPhone, getPhone2 and
        // getPhone3 join the first three parts.
        this.phone3Country = j.optString("pt_phone3_countrycode");
        this.phone3Area = j.optString("pt_phone3_areacode");
        this.phone3Number = j.optString("pt_phone3_number");
        this.phone3Description = j.optString("pt_phone3_description");
        this.phone2Country = j.optString("pt_phone2_countrycode");
        this.phone2Area = j.optString("pt_phone2_areacode");
        this.phone2Number = j.optString("pt_phone2_number");
        this.phone2Description = j.optString("pt_phone2_description");
        this.phoneCountry = j.optString("pt_phone_countrycode");
        this.phoneArea = j.optString("pt_phone_areacode");
        this.phoneNumber = j.optString("pt_phone_number");
        this.phoneDescription = j.optString("pt_phone_description");
        this.smsEnabled = j.optString("pt_sms_enable");
        this.smsNumber = j.optString("pt_phone_sms");
        this.autoemailEnabled = j.optString("pt_autoemail_enable");
        this.contactEmail = j.optString("pt_contact_email");
    }

    public String getName() {
        return name;
    }

    public String getBirth() {
        return birth;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getTitle() {
        return this.title;
    }

    public String getCountry() {
        return country;
    }

    public String getZip() {
        return zip;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getBirthFirstName() {
        return this.birthFirstName;
    }

    public String getBirthLastName() {
        return this.birthLastName;
    }

    public String getMothersName() {
        return this.mothersName;
    }

    public String getSocialNumber() {
        return this.socialNumber;
    }

    public String getCompany() {
        return this.company;
    }
    /**
     * Joins country code, area code and number with no separator, so "1", "2" and "345" give
     * "12345"; a null part is written as "null" by string concatenation.
     */
    public String getPhone3() {
        return phone3Country+phone3Area+phone3Number;
    }
    public String getPhone2() {
        return phone2Country+phone2Area+phone2Number;
    }
    public String getPhone() {
        return phoneCountry+phoneArea+phoneNumber;
    }

    public String getPhoneCountry() {
        return this.phoneCountry;
    }

    public String getPhone3Number() {
        return this.phone3Number;
    }

    public String getPhone2Number() {
        return this.phone2Number;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getPhone3Area() { return this.phone3Area; }

    public String getPhone2Area() { return this.phone2Area; }

    public String getPhoneArea() { return this.phoneArea; }

    public String getPhone3Country() {
        return this.phone3Country;
    }

    public String getPhone2Country() {
        return this.phone2Country;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) { this.lastName = lastName; }

    public void setBirthDate(String birth) { this.birth = birth; }

    public void setPhoneCountry(String phone) { this.phoneCountry = phone;}

    public void setPhone2Country(String phone) { this.phone2Country = phone;}

    public void setPhone3Country(String phone) { this.phone3Country = phone;}

    public void setPhoneArea(String phone) { this.phoneArea = phone;}

    public void setPhone2Area(String phone) { this.phone2Area = phone;}

    public void setPhone3Area(String phone) { this.phone3Area = phone;}

    /**
     * Also logs the new value under the tag PHONE_1; setPhone2Number does the same under PHONE_2,
     * while setPhone3Number does not log.
     */
    public void setPhoneNumber(String phone) {
        this.phoneNumber = phone;
        Log.i("PHONE_1", "setting: " + this.phoneNumber);}

    public void setPhone2Number(String phone) {
        this.phone2Number = phone;
        Log.i("PHONE_2", "setting: " + this.phone2Number);
    }

    public void setPhone3Number(String phone) {
        this.phone3Number = phone;
    }

    /**
     * Unlike the constructor, this setter does not strip '#' characters, so the value is stored
     * and sent exactly as given.
     */
    public void setSocialNumber(String socialNumber) { this.socialNumber = socialNumber; }

    public void setCountry(String country) { this.country = country; }

    public void setAddress(String address) { this.address = address; }

    public void setZip(String zip) { this.zip = zip; }

    public void setCity(String city) { this.city = city; }

    public void setBirthFirstName(String birthFirstName) { this.birthFirstName = birthFirstName; }

    public void setBirthLastName(String birthLastName) { this.birthLastName = birthLastName; }

    public void setMothersName(String mothersName) { this.mothersName = mothersName; }

    public void setTitle(String title) { this.title = title; }

    public void setEmail(String email) { this.email = email;}

    public void setCompany(String company) { this.company = company;}

    public void setSex(String sex) { this.sex = sex; }

    @Override
    public String toString() {
        // Covers names, id, birth, sex, title, company, email, phone parts, address and social
        // number, but leaves out phone descriptions, SMS and auto-email settings, contact email,
        // info line, language and the identity document fields.
        return "Patient{"
                + "name='" + name + '\''
                + ", firstName='" + firstName + '\''
                + ", lastName='" + lastName + '\''
                + ", patientId='" + patientId + '\''
                + ", birth='" + birth + '\''
                + ", sex='" + sex + '\''
                + ", title='" + title + '\''
                + ", company='" + company + '\''
                + ", email='" + email + '\''
                + ", birthFirstName='" + birthFirstName + '\''
                + ", birthLastName='" + birthLastName + '\''
                + ", mothersName='" + mothersName + '\''
                + ", phone3Number='" + phone3Number + '\''
                + ", phone2Number='" + phone2Number + '\''
                + ", phoneNumber='" + phoneNumber + '\''
                + ", phone3Area='" + phone3Area + '\''
                + ", phone2Area='" + phone2Area + '\''
                + ", phoneArea='" + phoneArea + '\''
                + ", phone3Country='" + phone3Country + '\''
                + ", phone2Country='" + phone2Country + '\''
                + ", phoneCountry='" + phoneCountry + '\''
                + ", country='" + country + '\''
                + ", zip='" + zip + '\''
                + ", city='" + city + '\''
                + ", address='" + address + '\''
                + ", socialNumber='" + socialNumber + '\''
                + "}";
    }

    public String getPatientId() {
        return patientId;
    }

    public String getNameTitle() {
        return title;
    }

    public String getPhoneDescription() {
        return phoneDescription;
    }

    public String getPhone2Description() {
        return phone2Description;
    }

    public String getPhone3Description() {
        return phone3Description;
    }

    public String getSmsEnabled() {
        return smsEnabled;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setInfoLine(String infoLine) {
        this.infoLine = infoLine;
    }



    /**
     * Only the first and second phone descriptions have setters; the third comes only from
     * pt_phone3_description in the constructor.
     */
    public void setPhoneDesc(String phoneDescription) {
        this.phoneDescription = phoneDescription;
    }

    public void setPhone2Desc(String phone2Description) {
        this.phone2Description = phone2Description;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Starts from the new-patient map, whose pt_id is "0", and swaps that entry for the stored
     * patient id, so both maps carry the same field set.
     */
    public NonNullMap<String,String> getMapForEditPatient() {
        NonNullMap<String,String> ret = getMapForNewPatient();
        ret.remove("pt_id");
        ret.put("pt_id", getPatientId());
        return ret;
    }



    /**
     * Turns null into an empty string, so unset fields are sent as "" instead of null.
     */
    private String opt(String content) {
        return content == null ? "" : content;
    }

    /**
     * Builds the request map with pt_id fixed at "0". The other keys match the JSON keys the
     * constructor reads, except pt_name, pt_default_language and country, which are left out. It
     * adds pt_password and the two pt_oep identity document keys, which the constructor never
     * reads and which therefore come only from their setters.
     */
    public NonNullMap<String,String> getMapForNewPatient() {
        NonNullMap<String,String> ret = new NonNullMap<String,String>();
        ret.put("pt_id", "0");
        // The only value here not wrapped in opt, so a password never set is passed on as null.
        ret.put("pt_password", password);
        ret.put("pt_name_title", opt(getNameTitle()));
        ret.put("pt_name_firstname", opt(getFirstName()));
        ret.put("pt_name_lastname", opt(getLastName()));
        ret.put("pt_sex", opt(getSex()));
        ret.put("pt_birthname_firstname", opt(getBirthFirstName()));
        ret.put("pt_birthname_lastname", opt(getBirthLastName()));
        ret.put("pt_mothername", opt(getMothersName()));
        ret.put("pt_companyname", opt(getCompany()));
        ret.put("pt_address_country", opt(getCountry()));
        ret.put("pt_address_zip", opt(getZip()));
        ret.put("pt_address_city", opt(getCity()));
        ret.put("pt_address_street", opt(getAddress()));
        ret.put("pt_birth", opt(getBirth()));
        ret.put("pt_phone_countrycode", opt(getPhoneCountry()));
        ret.put("pt_phone2_countrycode", opt(getPhone2Country()));
        ret.put("pt_phone3_countrycode", opt(getPhone3Country()));
        ret.put("pt_phone_areacode", opt(getPhoneArea()));
        ret.put("pt_phone2_areacode", opt(getPhone2Area()));
        ret.put("pt_phone3_areacode", opt(getPhone3Area()));
        ret.put("pt_phone_number", opt(getPhoneNumber()));
        ret.put("pt_phone2_number", opt(getPhone2Number()));
        ret.put("pt_phone3_number", opt(getPhone3Number()));
        ret.put("pt_phone_description", opt(getPhoneDescription()));
        ret.put("pt_phone2_description", opt(getPhone2Description()));
        ret.put("pt_phone3_description", opt(getPhone3Description()));
        ret.put("pt_sms_enable", opt(getSmsEnabled()));
        ret.put("pt_phone_sms", opt(getSmsNumber()));
        ret.put("pt_autoemail_enable", opt(getAutoemailEnabled()));
        ret.put("pt_email", opt(getEmail()));
        ret.put("pt_contact_email", opt(getContactEmail()));
        ret.put("pt_socialnumber", opt(getSocialNumber()));
        ret.put("pt_infoline", opt(getInfoLine()));
        ret.put("pt_oep_id_document_type", opt(getOepDocumentType()));
        ret.put("pt_oep_id_document_no", opt(getOepDocumentNumber()));
        return ret;
    }

    /**
     * Changes the id that getMapForEditPatient sends as pt_id.
     */
    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setAutoEmailEnabled(String autoemailEnabled) {
        this.autoemailEnabled = autoemailEnabled;
    }

    public String getAutoemailEnabled() {
        return autoemailEnabled;
    }


    public String getInfoLine() {
        return infoLine;
    }

    /**
     * The only way countryName changes after construction; this class has no getter for it.
     */
    public void setCountryName(String country) {
        this.countryName = country;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOepDocumentNumber() {
        return oepDocumentNumber;
    }

    public void setOepDocumentNumber(String oepDocumentNumber) {
        this.oepDocumentNumber = oepDocumentNumber;
    }

    public String getOepDocumentType() {
        return oepDocumentType;
    }

    public void setOepDocumentType(String oepDocumentType) {
        this.oepDocumentType = oepDocumentType;
    }
}
