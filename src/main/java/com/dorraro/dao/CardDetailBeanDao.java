/*
 * Declares the operations Room implements against both tables: replace-on-conflict inserts,
 * deleting one card by id or emptying a whole table, and reads.
 */
package com.dorraro.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.dorraro.roommodel.CardDetailBean;
import com.dorraro.roommodel.RetunAddressBean;

import java.util.List;

@Dao
public interface CardDetailBeanDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCard(CardDetailBean cardDetailBean);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAddresss(RetunAddressBean returnAddressBean);

    @Query("delete from card_table where id = :id")
    void deleteSingleEntry(int id);

    @Query("delete from card_table")
    void clearTable();

    @Query("delete from RetunAddressBean_table")
    void clearAddressTable();

    @Query("select * from card_table")
    List<CardDetailBean> getAllCards();

    /**
     * Maps only the first row returned and yields null when the table is empty.
     */
    @Query("select * from RetunAddressBean_table")
    RetunAddressBean getAllAddress();

}
