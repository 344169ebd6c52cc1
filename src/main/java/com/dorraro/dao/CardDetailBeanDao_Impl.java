/*
 * Implements the DAO on a RoomDatabase. The constructor prepares one insert adapter per entity and
 * one reusable statement per delete, and each method does its work through them. Writes bind
 * values by position, run inside a transaction and release the pooled statement in a finally
 * block. Reads run a select, look up column positions once, copy each row into a bean through its
 * setters, and then close the cursor.
 */
package com.dorraro.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.dorraro.roommodel.CardDetailBean;
import com.dorraro.roommodel.RetunAddressBean;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class CardDetailBeanDao_Impl implements CardDetailBeanDao {
  /**
   * Every statement and transaction goes through this database; the adapters and shared statements
   * built below also run on it.
   */
  private final RoomDatabase __db;

  /**
   * Each insert adapter reuses one compiled INSERT OR REPLACE statement and binds one bean per
   * call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCardDetailBean;

  private final EntityInsertionAdapter __insertionAdapterOfRetunAddressBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSingleEntry;

  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  private final SharedSQLiteStatement __preparedStmtOfClearAddressTable;

  /**
   * Only builds the adapters and statements; nothing touches the database until a method runs.
   */
  public CardDetailBeanDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCardDetailBean = new EntityInsertionAdapter<CardDetailBean>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next autoincrement id. A
        // new bean with id 0 becomes a new row, while a bean with id 7 replaces row 7 in full.
        return "INSERT OR REPLACE INTO `card_table`(`id`,`cardNumber`,`cardcvv`,`cardToken`,`cardType`,`cardHolderName`,`cardExp`,`address1`,`address2`,`city`,`state`,`zipCode`,`loginId`,`paypalEmail`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CardDetailBean value) {
        // Placeholders are numbered from 1 in the column order of the INSERT, so adding a column
        // means changing both the query and every index after it.
        stmt.bindLong(1, value.getId());
        // A null string goes through bindNull, since bindString does not accept null. It is then
        // stored as SQL NULL.
        if (value.getCardNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCardNumber());
        }
        if (value.getCardcvv() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCardcvv());
        }
        if (value.getCardToken() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCardToken());
        }
        if (value.getCardType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCardType());
        }
        if (value.getCardHolderName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCardHolderName());
        }
        if (value.getCardExp() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCardExp());
        }
        if (value.getAddress1() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAddress1());
        }
        if (value.getAddress2() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAddress2());
        }
        if (value.getCity() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCity());
        }
        if (value.getState() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getState());
        }
        if (value.getZipCode() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getZipCode());
        }
        if (value.getLoginId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getLoginId());
        }
        if (value.getPaypalEmail() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPaypalEmail());
        }
      }
    };
    this.__insertionAdapterOfRetunAddressBean = new EntityInsertionAdapter<RetunAddressBean>(__db) {
      @Override
      public String createQuery() {
        // Unlike the card insert, id is bound as given. Every address bean with id 0 therefore
        // lands on the same row and replaces the one before.
        return "INSERT OR REPLACE INTO `RetunAddressBean_table`(`id`,`user_id`,`full_name`,`full_add`,`state`,`city`,`country`,`zip`,`savedAddress`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RetunAddressBean value) {
        stmt.bindLong(1, value.getId());
        if (value.getUser_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUser_id());
        }
        if (value.getFull_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFull_name());
        }
        if (value.getFull_add() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFull_add());
        }
        if (value.getState() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getState());
        }
        if (value.getCity() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCity());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCountry());
        }
        if (value.getZip() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getZip());
        }
        final int _tmp;
        // Stores true as 1 and false as 0, matching the NOT NULL INTEGER column and the read in
        // getAllAddress.
        _tmp = value.isSavedAddress() ? 1 : 0;
        stmt.bindLong(9, _tmp);
      }
    };
    // Each delete keeps its SQL in a shared statement that is acquired before use and released
    // after, so it is compiled once and reused across calls.
    this.__preparedStmtOfDeleteSingleEntry = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from card_table where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from card_table";
        return _query;
      }
    };
    this.__preparedStmtOfClearAddressTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from RetunAddressBean_table";
        return _query;
      }
    };
  }

  @Override
  public void insertCard(CardDetailBean cardDetailBean) {
    // The insert runs in its own transaction. If insert throws, setTransactionSuccessful is
    // skipped and the transaction rolls back. With REPLACE, a row with the same primary key is
    // deleted and written again rather than updated.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCardDetailBean.insert(cardDetailBean);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }

  @Override
  public void insertAddresss(RetunAddressBean returnAddressBean) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfRetunAddressBean.insert(returnAddressBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSingleEntry(int id) {
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it returns to the pool even when the delete throws. An id with no matching row deletes
    // nothing and raises no error.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSingleEntry.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSingleEntry.release(_stmt);
    }
  }

  @Override
  public void clearTable() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTable.acquire();
    __db.beginTransaction();
    try {
      // Removes every card row; the row count returned by executeUpdateDelete is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTable.release(_stmt);
    }
  }

  @Override
  public void clearAddressTable() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAddressTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAddressTable.release(_stmt);
    }
  }

  @Override
  public List<CardDetailBean> getAllCards() {
    // The query takes no arguments, hence 0 bind slots when acquiring the pooled query object.
    final String _sql = "select * from card_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow fails fast if a column is missing from the result. Looking the
      // positions up once keeps the loop to plain index reads.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCardNumber = _cursor.getColumnIndexOrThrow("cardNumber");
      final int _cursorIndexOfCardcvv = _cursor.getColumnIndexOrThrow("cardcvv");
      final int _cursorIndexOfCardToken = _cursor.getColumnIndexOrThrow("cardToken");
      final int _cursorIndexOfCardType = _cursor.getColumnIndexOrThrow("cardType");
      final int _cursorIndexOfCardHolderName = _cursor.getColumnIndexOrThrow("cardHolderName");
      final int _cursorIndexOfCardExp = _cursor.getColumnIndexOrThrow("cardExp");
      final int _cursorIndexOfAddress1 = _cursor.getColumnIndexOrThrow("address1");
      final int _cursorIndexOfAddress2 = _cursor.getColumnIndexOrThrow("address2");
      final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfZipCode = _cursor.getColumnIndexOrThrow("zipCode");
      final int _cursorIndexOfLoginId = _cursor.getColumnIndexOrThrow("loginId");
      final int _cursorIndexOfPaypalEmail = _cursor.getColumnIndexOrThrow("paypalEmail");
      // getCount sizes the list up front. An empty table yields an empty list, never null.
      final List<CardDetailBean> _result = new ArrayList<CardDetailBean>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once, in whatever
      // order SQLite returns them.
      while(_cursor.moveToNext()) {
        final CardDetailBean _item;
        _item = new CardDetailBean();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpCardNumber;
        // getString gives null for a SQL NULL column, so absent values come back as null fields.
        _tmpCardNumber = _cursor.getString(_cursorIndexOfCardNumber);
        _item.setCardNumber(_tmpCardNumber);
        final String _tmpCardcvv;
        _tmpCardcvv = _cursor.getString(_cursorIndexOfCardcvv);
        _item.setCardcvv(_tmpCardcvv);
        final String _tmpCardToken;
        _tmpCardToken = _cursor.getString(_cursorIndexOfCardToken);
        _item.setCardToken(_tmpCardToken);
        final String _tmpCardType;
        _tmpCardType = _cursor.getString(_cursorIndexOfCardType);
        _item.setCardType(_tmpCardType);
        final String _tmpCardHolderName;
        _tmpCardHolderName = _cursor.getString(_cursorIndexOfCardHolderName);
        _item.setCardHolderName(_tmpCardHolderName);
        final String _tmpCardExp;
        _tmpCardExp = _cursor.getString(_cursorIndexOfCardExp);
        _item.setCardExp(_tmpCardExp);
        final String _tmpAddress1;
        _tmpAddress1 = _cursor.getString(_cursorIndexOfAddress1);
        _item.setAddress1(_tmpAddress1);
        final String _tmpAddress2;
        _tmpAddress2 = _cursor.getString(_cursorIndexOfAddress2);
        _item.setAddress2(_tmpAddress2);
        final String _tmpCity;
        _tmpCity = _cursor.getString(_cursorIndexOfCity);
        _item.setCity(_tmpCity);
        final String _tmpState;
        _tmpState = _cursor.getString(_cursorIndexOfState);
        _item.setState(_tmpState);
        final String _tmpZipCode;
        _tmpZipCode = _cursor.getString(_cursorIndexOfZipCode);
        _item.setZipCode(_tmpZipCode);
        final String _tmpLoginId;
        _tmpLoginId = _cursor.getString(_cursorIndexOfLoginId);
        _item.setLoginId(_tmpLoginId);
        final String _tmpPaypalEmail;
        _tmpPaypalEmail = _cursor.getString(_cursorIndexOfPaypalEmail);
        _item.setPaypalEmail(_tmpPaypalEmail);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query object in finally happens on both return and
      // exception, which returns the query object to its pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RetunAddressBean getAllAddress() {
    final String _sql = "select * from RetunAddressBean_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfFullName = _cursor.getColumnIndexOrThrow("full_name");
      final int _cursorIndexOfFullAdd = _cursor.getColumnIndexOrThrow("full_add");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
      final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow("country");
      final int _cursorIndexOfZip = _cursor.getColumnIndexOrThrow("zip");
      final int _cursorIndexOfSavedAddress = _cursor.getColumnIndexOrThrow("savedAddress");
      final RetunAddressBean _result;
      // moveToFirst reads only the first row. An empty table skips the mapping and returns null,
      // so callers must check for null.
      if(_cursor.moveToFirst()) {
        _result = new RetunAddressBean();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpUser_id;
        _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
        _result.setUser_id(_tmpUser_id);
        final String _tmpFull_name;
        _tmpFull_name = _cursor.getString(_cursorIndexOfFullName);
        _result.setFull_name(_tmpFull_name);
        final String _tmpFull_add;
        _tmpFull_add = _cursor.getString(_cursorIndexOfFullAdd);
        _result.setFull_add(_tmpFull_add);
        final String _tmpState;
        _tmpState = _cursor.getString(_cursorIndexOfState);
        _result.setState(_tmpState);
        final String _tmpCity;
        _tmpCity = _cursor.getString(_cursorIndexOfCity);
        _result.setCity(_tmpCity);
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        _result.setCountry(_tmpCountry);
        final String _tmpZip;
        _tmpZip = _cursor.getString(_cursorIndexOfZip);
        _result.setZip(_tmpZip);
        final boolean _tmpSavedAddress;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSavedAddress);
        // Any nonzero stored value reads as true, the inverse of the 1/0 binding in the insert.
        _tmpSavedAddress = _tmp != 0;
        _result.setSavedAddress(_tmpSavedAddress);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
