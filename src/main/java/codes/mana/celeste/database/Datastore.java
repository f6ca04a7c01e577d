/*
 * Declares a Room database exposing one DAO, with a public static instance slot.
 */
package codes.mana.celeste.database;

import androidx.room.RoomDatabase;

import codes.mana.celeste.ShortcutDao;

public abstract class Datastore extends RoomDatabase {
    public static Datastore instance;

    public abstract ShortcutDao getDao();

}
