/*
 * Builds, on the first request, one list of 53 default maintenance schedule items and keeps it in
 * a static field, so later calls get back that same list object. Each item links a schedule name
 * to an event UUID and an hourSchedule value, and its cloudUUID runs from "1" to "53" in the order
 * the items are added. The only link between an item and an entry of scheduleNames is that the two
 * strings match, so renaming a schedule means changing both places. Seven of the eight names have
 * items and "None" has none.
 */
package com.synorel.sigilo.util;

import com.synorel.sigilo.dbo.MaintenanceScheduleItem;

import java.util.ArrayList;

/**
 * Holds only static members, so no instance is needed to use it.
 */
public class MaintenanceScheduleDefaults {
    /**
     * Stays null until the first call to getAllMaintenanceScheduleDefaults. Being private and
     * assigned only there, it is set once and never reset, so the items are built once per loading
     * of this class.
     */
    private static ArrayList<MaintenanceScheduleItem> equipmentEventDefaults;

    /**
     * Index 0, "None", matches no item below. Each of the other seven entries matches the
     * maintenanceScheduleName of at least two items. The list below is not in this array's order:
     * "Standard Schedule" comes first here but its items come after the large mower items.
     */
    public static final String[] scheduleNames = {"None", "Standard Schedule", "Standard - Large Mower Schedule", "Work Truck", "Pickups 1 Ton and Under", "Dump Trucks",
            "Heavy Equipment", "Specialty Vehicle"};

    //Standard Schedule, Standard - Large Mower Schedule, Work Truck, Pickups 1 Ton and Under, Dump Trucks, Heavy Equipment, Specialty Vehicle

    public static ArrayList<MaintenanceScheduleItem> getAllMaintenanceScheduleDefaults() {
        // Lazy build. The first call finds null, adds all 53 items and stores the list. Every
        // later call skips this block and returns that same object, including any change a caller
        // has made to it.
        if (equipmentEventDefaults == null) {
            equipmentEventDefaults = new ArrayList<MaintenanceScheduleItem>();
            //1
            MaintenanceScheduleItem item1 = new MaintenanceScheduleItem();
            // cloudUUID is the only value that is unique across the whole list. Event UUIDs repeat
            // between schedules: event "17", for instance, appears once in each of the seven named
            // schedules.
            item1.cloudUUID = "1";
            // hourSchedule values here range from 20 (item 29) up to 2000 (items 19, 26, 31 and
            // 48).
            item1.hourSchedule = 100;
            item1.eventUUID = "16";
            // Items 1 to 12 make up "Standard - Large Mower Schedule". Within it, as within every
            // schedule in this list, no event UUID appears twice, so a schedule name plus an event
            // UUID picks out at most one item.
            item1.maintenanceScheduleName = "Standard - Large Mower Schedule";
            // Because items are added in cloudUUID order, an unmodified list keeps each item at
            // the index cloudUUID minus one. For example, item 13 sits at index 12.
            equipmentEventDefaults.add(item1);
            //2
            MaintenanceScheduleItem item2 = new MaintenanceScheduleItem();
            item2.cloudUUID = "2";
            item2.hourSchedule = 100;
            item2.eventUUID = "17";
            item2.maintenanceScheduleName = "Standard - Large Mower Schedule";
            equipmentEventDefaults.add(item2);
            //3
            MaintenanceScheduleItem item3 = new MaintenanceScheduleItem();
            item3.cloudUUID = "3";
            item3.hourSchedule = 50;
            item3.eventUUID = "18";
            item3.maintenanceScheduleName = "Standard - Large Mower Schedule";
            equipmentEventDefaults.add(item3);
            //4
            MaintenanceScheduleItem item4 = new MaintenanceScheduleItem();
            item4.cloudUUID = "4";
            item4.hourSchedule = 50;
            item4.eventUUID = "5";
            item4.maintenanceScheduleName = "Standard - Large Mower Schedule";
            equipmentEventDefaults.add(item4);
            //5
            MaintenanceScheduleItem item5 = new MaintenanceScheduleItem();
            item5.cloudUUID = "5";
            item5.hourSchedule = 100;
            item5.eventUUID = "25";
            item5.maintenanceScheduleName = "Standard - Large Mower Schedule";
            equipmentEventDefaults.add(item5);
            //6
            MaintenanceScheduleItem item6 = new MaintenanceScheduleItem();
            item6.cloudUUID = "6";
            item6.hourSchedule = 500;
            item6.eventUUID = "20";
            item6.maintenanceScheduleName = "Standard - Large Mower Schedule";
            equipmentEventDefaults.add(item6);
            //7
            MaintenanceScheduleItem item7 = new MaintenanceScheduleItem();
            item7.cloudUUID = "7";
            item7.hourSchedule = 500;
            item7.eventUUID = "19";
            item7.maintenanceScheduleName = "Standard - Large Mower Schedule";
            equipmentEventDefaults.add(item7);
            //8
            MaintenanceScheduleItem item8 = new MaintenanceScheduleItem();
            item8.cloudUUID = "8";
            item8.hourSchedule = 100;
            item8.eventUUID = "6";
            item8.maintenanceScheduleName = "Standard - Large Mower Schedule";
            equipmentEventDefaults.add(item8);
            //9
            MaintenanceScheduleItem item9 = new MaintenanceScheduleItem();
            item9.cloudUUID = "9";
            item9.hourSchedule = 100;
            item9.eventUUID = "7";
            item9.maintenanceScheduleName = "Standard - Large Mower Schedule";
            equipmentEventDefaults.add(item9);
            //10
            MaintenanceScheduleItem item10 = new MaintenanceScheduleItem();
            item10.cloudUUID = "10";
            item10.hourSchedule = 300;
            item10.eventUUID = "24";
            item10.maintenanceScheduleName = "Standard - Large Mower Schedule";
            equipmentEventDefaults.add(item10);
            //11
            MaintenanceScheduleItem item11 = new MaintenanceScheduleItem();
            item11.cloudUUID = "11";
            item11.hourSchedule = 500;
            item11.eventUUID = "8";
            item11.maintenanceScheduleName = "Standard - Large Mower Schedule";
            equipmentEventDefaults.add(item11);
            //12
            MaintenanceScheduleItem item12 = new MaintenanceScheduleItem();
            item12.cloudUUID = "12";
            item12.hourSchedule = 1000;
            item12.eventUUID = "21";
            item12.maintenanceScheduleName = "Standard - Large Mower Schedule";
            equipmentEventDefaults.add(item12);
            //13
            MaintenanceScheduleItem item13 = new MaintenanceScheduleItem();
            // "Work Truck" has just two items, 13 and 14: event "17" at 455 and event "16" at 303.
            // Neither value is used by any other item.
            item13.cloudUUID = "13";
            item13.hourSchedule = 455;
            item13.eventUUID = "17";
            item13.maintenanceScheduleName = "Work Truck";
            equipmentEventDefaults.add(item13);
            //14
            MaintenanceScheduleItem item14 = new MaintenanceScheduleItem();
            item14.cloudUUID = "14";
            item14.hourSchedule = 303;
            item14.eventUUID = "16";
            item14.maintenanceScheduleName = "Work Truck";
            equipmentEventDefaults.add(item14);
            //15
            MaintenanceScheduleItem item15 = new MaintenanceScheduleItem();
            // Items 15 to 20 make up "Pickups 1 Ton and Under". Items 44 to 49 repeat these six
            // event and interval pairs exactly for "Specialty Vehicle", so changing one set does
            // not change the other.
            item15.cloudUUID = "15";
            item15.hourSchedule = 200;
            item15.eventUUID = "17";
            item15.maintenanceScheduleName = "Pickups 1 Ton and Under";
            equipmentEventDefaults.add(item15);
            //16
            MaintenanceScheduleItem item16 = new MaintenanceScheduleItem();
            item16.cloudUUID = "16";
            item16.hourSchedule = 500;
            item16.eventUUID = "50";
            item16.maintenanceScheduleName = "Pickups 1 Ton and Under";
            equipmentEventDefaults.add(item16);
            //17
            MaintenanceScheduleItem item17 = new MaintenanceScheduleItem();
            item17.cloudUUID = "17";
            item17.hourSchedule = 500;
            item17.eventUUID = "51";
            item17.maintenanceScheduleName = "Pickups 1 Ton and Under";
            equipmentEventDefaults.add(item17);
            //18
            MaintenanceScheduleItem item18 = new MaintenanceScheduleItem();
            item18.cloudUUID = "18";
            item18.hourSchedule = 1500;
            item18.eventUUID = "52";
            item18.maintenanceScheduleName = "Pickups 1 Ton and Under";
            equipmentEventDefaults.add(item18);
            //19
            MaintenanceScheduleItem item19 = new MaintenanceScheduleItem();
            item19.cloudUUID = "19";
            item19.hourSchedule = 2000;
            item19.eventUUID = "53";
            item19.maintenanceScheduleName = "Pickups 1 Ton and Under";
            equipmentEventDefaults.add(item19);
            //20
            MaintenanceScheduleItem item20 = new MaintenanceScheduleItem();
            item20.cloudUUID = "20";
            item20.hourSchedule = 1000;
            item20.eventUUID = "15";
            item20.maintenanceScheduleName = "Pickups 1 Ton and Under";
            equipmentEventDefaults.add(item20);
            //21
            MaintenanceScheduleItem item21 = new MaintenanceScheduleItem();
            // Items 21 to 26 make up "Dump Trucks". This set shares events "17", "50", "15" and
            // "53" with the pickup set. Events "17" at 200, "15" at 1000 and "53" at 2000 match
            // the pickups, but event "50" comes at 200 here against 500 there.
            item21.cloudUUID = "21";
            item21.hourSchedule = 200;
            item21.eventUUID = "17";
            item21.maintenanceScheduleName = "Dump Trucks";
            equipmentEventDefaults.add(item21);
            //22
            MaintenanceScheduleItem item22 = new MaintenanceScheduleItem();
            item22.cloudUUID = "22";
            item22.hourSchedule = 200;
            item22.eventUUID = "50";
            item22.maintenanceScheduleName = "Dump Trucks";
            equipmentEventDefaults.add(item22);
            //23
            MaintenanceScheduleItem item23 = new MaintenanceScheduleItem();
            item23.cloudUUID = "23";
            item23.hourSchedule = 150;
            item23.eventUUID = "55";
            item23.maintenanceScheduleName = "Dump Trucks";
            equipmentEventDefaults.add(item23);
            //24
            MaintenanceScheduleItem item24 = new MaintenanceScheduleItem();
            item24.cloudUUID = "24";
            item24.hourSchedule = 500;
            item24.eventUUID = "56";
            item24.maintenanceScheduleName = "Dump Trucks";
            equipmentEventDefaults.add(item24);
            //25
            MaintenanceScheduleItem item25 = new MaintenanceScheduleItem();
            item25.cloudUUID = "25";
            item25.hourSchedule = 1000;
            item25.eventUUID = "15";
            item25.maintenanceScheduleName = "Dump Trucks";
            equipmentEventDefaults.add(item25);
            //26
            MaintenanceScheduleItem item26 = new MaintenanceScheduleItem();
            item26.cloudUUID = "26";
            item26.hourSchedule = 2000;
            item26.eventUUID = "53";
            item26.maintenanceScheduleName = "Dump Trucks";
            equipmentEventDefaults.add(item26);
            //27
            MaintenanceScheduleItem item27 = new MaintenanceScheduleItem();
            // Items 27 to 31 make up "Heavy Equipment", five items in all. Event "15" is set to 20
            // here, while Pickups, Dump Trucks and Specialty Vehicle give the same event 1000.
            // Event "55" is 500 here against 150 in Dump Trucks.
            item27.cloudUUID = "27";
            item27.hourSchedule = 200;
            item27.eventUUID = "17";
            item27.maintenanceScheduleName = "Heavy Equipment";
            equipmentEventDefaults.add(item27);
            //28
            MaintenanceScheduleItem item28 = new MaintenanceScheduleItem();
            item28.cloudUUID = "28";
            item28.hourSchedule = 500;
            item28.eventUUID = "56";
            item28.maintenanceScheduleName = "Heavy Equipment";
            equipmentEventDefaults.add(item28);
            //29
            MaintenanceScheduleItem item29 = new MaintenanceScheduleItem();
            item29.cloudUUID = "29";
            item29.hourSchedule = 20;
            item29.eventUUID = "15";
            item29.maintenanceScheduleName = "Heavy Equipment";
            equipmentEventDefaults.add(item29);
            //30
            MaintenanceScheduleItem item30 = new MaintenanceScheduleItem();
            item30.cloudUUID = "30";
            item30.hourSchedule = 500;
            item30.eventUUID = "55";
            item30.maintenanceScheduleName = "Heavy Equipment";
            equipmentEventDefaults.add(item30);
            //31
            MaintenanceScheduleItem item31 = new MaintenanceScheduleItem();
            item31.cloudUUID = "31";
            item31.hourSchedule = 2000;
            item31.eventUUID = "53";
            item31.maintenanceScheduleName = "Heavy Equipment";
            equipmentEventDefaults.add(item31);
            //32
            MaintenanceScheduleItem item32 = new MaintenanceScheduleItem();
            // Items 32 to 43 make up "Standard Schedule" and repeat, in the same order, the event
            // and interval of items 1 to 12. For example, item 32 pairs event "16" with 100 just
            // as item 1 does, and item 43 pairs event "21" with 1000 like item 12.
            item32.cloudUUID = "32";
            item32.hourSchedule = 100;
            item32.eventUUID = "16";
            item32.maintenanceScheduleName = "Standard Schedule";
            equipmentEventDefaults.add(item32);
            //33
            MaintenanceScheduleItem item33 = new MaintenanceScheduleItem();
            item33.cloudUUID = "33";
            item33.hourSchedule = 100;
            item33.eventUUID = "17";
            item33.maintenanceScheduleName = "Standard Schedule";
            equipmentEventDefaults.add(item33);
            //34
            MaintenanceScheduleItem item34 = new MaintenanceScheduleItem();
            item34.cloudUUID = "34";
            item34.hourSchedule = 50;
            item34.eventUUID = "18";
            item34.maintenanceScheduleName = "Standard Schedule";
            equipmentEventDefaults.add(item34);
            //35
            MaintenanceScheduleItem item35 = new MaintenanceScheduleItem();
            item35.cloudUUID = "35";
            item35.hourSchedule = 50;
            item35.eventUUID = "5";
            item35.maintenanceScheduleName = "Standard Schedule";
            equipmentEventDefaults.add(item35);
            //36
            MaintenanceScheduleItem item36 = new MaintenanceScheduleItem();
            item36.cloudUUID = "36";
            item36.hourSchedule = 100;
            item36.eventUUID = "25";
            item36.maintenanceScheduleName = "Standard Schedule";
            equipmentEventDefaults.add(item36);
            //37
            MaintenanceScheduleItem item37 = new MaintenanceScheduleItem();
            item37.cloudUUID = "37";
            item37.hourSchedule = 500;
            item37.eventUUID = "20";
            item37.maintenanceScheduleName = "Standard Schedule";
            equipmentEventDefaults.add(item37);
            //38
            MaintenanceScheduleItem item38 = new MaintenanceScheduleItem();
            item38.cloudUUID = "38";
            item38.hourSchedule = 500;
            item38.eventUUID = "19";
            item38.maintenanceScheduleName = "Standard Schedule";
            equipmentEventDefaults.add(item38);
            //39
            MaintenanceScheduleItem item39 = new MaintenanceScheduleItem();
            item39.cloudUUID = "39";
            item39.hourSchedule = 100;
            item39.eventUUID = "6";
            item39.maintenanceScheduleName = "Standard Schedule";
            equipmentEventDefaults.add(item39);
            //40
            MaintenanceScheduleItem item40 = new MaintenanceScheduleItem();
            item40.cloudUUID = "40";
            item40.hourSchedule = 100;
            item40.eventUUID = "7";
            item40.maintenanceScheduleName = "Standard Schedule";
            equipmentEventDefaults.add(item40);
            //41
            MaintenanceScheduleItem item41 = new MaintenanceScheduleItem();
            item41.cloudUUID = "41";
            item41.hourSchedule = 300;
            item41.eventUUID = "24";
            item41.maintenanceScheduleName = "Standard Schedule";
            equipmentEventDefaults.add(item41);
            //42
            MaintenanceScheduleItem item42 = new MaintenanceScheduleItem();
            item42.cloudUUID = "42";
            item42.hourSchedule = 500;
            item42.eventUUID = "8";
            item42.maintenanceScheduleName = "Standard Schedule";
            equipmentEventDefaults.add(item42);
            //43
            MaintenanceScheduleItem item43 = new MaintenanceScheduleItem();
            item43.cloudUUID = "43";
            item43.hourSchedule = 1000;
            item43.eventUUID = "21";
            item43.maintenanceScheduleName = "Standard Schedule";
            equipmentEventDefaults.add(item43);
            //44
            MaintenanceScheduleItem item44 = new MaintenanceScheduleItem();
            // Items 44 to 53 make up "Specialty Vehicle", ten items: the six pickup pairs followed
            // by four items at 365. Only the two twelve-item schedules are larger.
            item44.cloudUUID = "44";
            item44.hourSchedule = 200;
            item44.eventUUID = "17";
            item44.maintenanceScheduleName = "Specialty Vehicle";
            equipmentEventDefaults.add(item44);
            //45
            MaintenanceScheduleItem item45 = new MaintenanceScheduleItem();
            item45.cloudUUID = "45";
            item45.hourSchedule = 500;
            item45.eventUUID = "50";
            item45.maintenanceScheduleName = "Specialty Vehicle";
            equipmentEventDefaults.add(item45);
            //46
            MaintenanceScheduleItem item46 = new MaintenanceScheduleItem();
            item46.cloudUUID = "46";
            item46.hourSchedule = 500;
            item46.eventUUID = "51";
            item46.maintenanceScheduleName = "Specialty Vehicle";
            equipmentEventDefaults.add(item46);
            //47
            MaintenanceScheduleItem item47 = new MaintenanceScheduleItem();
            item47.cloudUUID = "47";
            item47.hourSchedule = 1500;
            item47.eventUUID = "52";
            item47.maintenanceScheduleName = "Specialty Vehicle";
            equipmentEventDefaults.add(item47);
            //48
            MaintenanceScheduleItem item48 = new MaintenanceScheduleItem();
            item48.cloudUUID = "48";
            item48.hourSchedule = 2000;
            item48.eventUUID = "53";
            item48.maintenanceScheduleName = "Specialty Vehicle";
            equipmentEventDefaults.add(item48);
            //49
            MaintenanceScheduleItem item49 = new MaintenanceScheduleItem();
            item49.cloudUUID = "49";
            item49.hourSchedule = 1000;
            item49.eventUUID = "15";
            item49.maintenanceScheduleName = "Specialty Vehicle";
            equipmentEventDefaults.add(item49);
            //50
            MaintenanceScheduleItem item50 = new MaintenanceScheduleItem();
            // The last four items share one interval of 365 and differ only by cloudUUID and by
            // event: 58, 59, 4 and 60.
            item50.cloudUUID = "50";
            item50.hourSchedule = 365;
            item50.eventUUID = "58";
            item50.maintenanceScheduleName = "Specialty Vehicle";
            equipmentEventDefaults.add(item50);

            // The sequence continues from item 50 without the numbered marker comments used above,
            // still adding cloudUUID values in order up to "53".
            MaintenanceScheduleItem item51 = new MaintenanceScheduleItem();
            item51.cloudUUID = "51";
            item51.hourSchedule = 365;
            item51.eventUUID = "59";
            item51.maintenanceScheduleName = "Specialty Vehicle";
            equipmentEventDefaults.add(item51);

            MaintenanceScheduleItem item52 = new MaintenanceScheduleItem();
            item52.cloudUUID = "52";
            item52.hourSchedule = 365;
            item52.eventUUID = "4";
            item52.maintenanceScheduleName = "Specialty Vehicle";
            equipmentEventDefaults.add(item52);

            MaintenanceScheduleItem item53 = new MaintenanceScheduleItem();
            item53.cloudUUID = "53";
            item53.hourSchedule = 365;
            item53.eventUUID = "60";
            item53.maintenanceScheduleName = "Specialty Vehicle";
            equipmentEventDefaults.add(item53);
        }

        // Returns the cached list itself rather than a copy, so it holds 53 items unless a caller
        // has added or removed some. Getting one schedule means filtering by
        // maintenanceScheduleName: "Work Truck", for example, keeps only items 13 and 14.
        return equipmentEventDefaults;
    }
}
