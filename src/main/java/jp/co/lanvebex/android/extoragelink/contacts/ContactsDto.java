/*
 * Holds one contact assembled from contacts-provider data rows. Phones and emails are lists
 * because a contact may have several rows of each, while name, organization and nickname are
 * single objects whose fields a later row of the same type overwrites. Every nested object and
 * list starts non-null, so a reader can assign fields without null checks. contact_id is
 * package-private and set by the code that groups rows by contact.
 */
package jp.co.lanvebex.android.extoragelink.contacts;

import java.util.ArrayList;
import java.util.List;

public class ContactsDto {
    public StructuredName structured_name = new StructuredName();
    public List<Phone> phones = new ArrayList<>();
    public List<Email> emails = new ArrayList<>();
    public Organization organization = new Organization();
    public Nickname nickname = new Nickname();
    long contact_id;

    public static class StructuredName {
        public String display_name;
        public String given_name;
        public String family_name;
        public String prefix;
        public String middle_name;
        public String suffix;
        public String phonetic_given_name;
        public String phonetic_middle_name;
        public String phonetic_family_name;
    }

    public static class Phone {
        public int type;
        public String label;
        public String number;
    }

    public static class Email {
        public int type;
        public String label;
        public String address;
    }

    public static class Organization {
        public int type;
        public String label;
        public String company;
        public String title;
        public String department;
        public String job_description;
        public String symbol;
        public String phonetic_name;
        public String office_location;
        public String phonetic_name_style;
    }

    public static class Nickname {
        public int type;
        public String label;
        public String name;
    }
}
