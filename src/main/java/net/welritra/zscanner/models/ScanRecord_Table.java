/*
 * Maps ScanRecord objects to and from the SQLite table `ScanRecord` for DBFlow. Each column is
 * described once as a Property. The same seventeen-column order is repeated in
 * ALL_COLUMN_PROPERTIES, the insert SQL and both binders, so the binders fill the placeholders of
 * getCompiledStatementQuery in sequence. Reads go the other way through loadFromCursor, which
 * looks columns up by name rather than by position. Rows are keyed by the pair barcode and buffer,
 * and exists and getPrimaryConditionClause build their WHERE clause from that same pair.
 */
package net.welritra.zscanner.models;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * This is generated code. Please do not modify
 */
public final class ScanRecord_Table extends ModelAdapter<ScanRecord> {

  /**
   * Typed column handle used to build queries; id is stored as plain TEXT and takes no part in the
   * primary key.
   */
  public static final Property<String> id = new Property<>(ScanRecord.class, "id");

  public static final Property<String> eventId = new Property<>(ScanRecord.class, "eventId");

  public static final Property<String> barcode = new Property<>(ScanRecord.class, "barcode");

  /**
   * Boolean columns such as delete and buffer are kept as INTEGER 0 or 1 in the table; delete is
   * also an SQL keyword, and the backticks around column names in the SQL below keep it usable as
   * a column name.
   */
  public static final Property<Boolean> delete = new Property<>(ScanRecord.class, "delete");

  public static final Property<String> invoiceBarcode = new Property<>(ScanRecord.class, "invoiceBarcode");

  public static final Property<String> status = new Property<>(ScanRecord.class, "status");

  public static final Property<String> scannedAt = new Property<>(ScanRecord.class, "scannedAt");

  public static final Property<String> scanOkMessage = new Property<>(ScanRecord.class, "scanOkMessage");

  public static final Property<String> inBetweenPage = new Property<>(ScanRecord.class, "inBetweenPage");

  public static final Property<String> customerName = new Property<>(ScanRecord.class, "customerName");

  public static final Property<String> badgeType = new Property<>(ScanRecord.class, "badgeType");

  public static final Property<String> promo = new Property<>(ScanRecord.class, "promo");

  public static final Property<String> seatBlock = new Property<>(ScanRecord.class, "seatBlock");

  public static final Property<String> seatGeography = new Property<>(ScanRecord.class, "seatGeography");

  public static final Property<String> theater = new Property<>(ScanRecord.class, "theater");

  public static final Property<String> eventName = new Property<>(ScanRecord.class, "eventName");

  /**
   * Second half of the composite key: the same barcode can be stored twice, once with buffer false
   * and once with buffer true.
   */
  public static final Property<Boolean> buffer = new Property<>(ScanRecord.class, "buffer");

  /**
   * Column order here matches the insert SQL and the bind indices 1 to 17; changing one without
   * the others misaligns values and columns.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, eventId, barcode, delete, invoiceBarcode, status, scannedAt, scanOkMessage, inBetweenPage, customerName, badgeType, promo, seatBlock, seatGeography, theater, eventName, buffer};

  public ScanRecord_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<ScanRecord> getModelClass() {
    return ScanRecord.class;
  }

  @Override
  public final ScanRecord newInstance() {
    return new ScanRecord();
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded wraps a bare name in backticks, so both "barcode" and "`barcode`" reach the
    // same case.
    switch (QueryBuilder.quoteIfNeeded(name)) {
    case "`id`": {
      return id;
    }
    case "`eventId`": {
      return eventId;
    }
    case "`barcode`": {
      return barcode;
    }
    case "`delete`": {
      return delete;
    }
    case "`invoiceBarcode`": {
      return invoiceBarcode;
    }
    case "`status`": {
      return status;
    }
    case "`scannedAt`": {
      return scannedAt;
    }
    case "`scanOkMessage`": {
      return scanOkMessage;
    }
    case "`inBetweenPage`": {
      return inBetweenPage;
    }
    case "`customerName`": {
      return customerName;
    }
    case "`badgeType`": {
      return badgeType;
    }
    case "`promo`": {
      return promo;
    }
    case "`seatBlock`": {
      return seatBlock;
    }
    case "`seatGeography`": {
      return seatGeography;
    }
    case "`theater`": {
      return theater;
    }
    case "`eventName`": {
      return eventName;
    }
    case "`buffer`": {
      return buffer;
    }
    default:
    // Any name that is not one of the seventeen columns ends here, including a misspelled or
    // differently cased one, since the string switch is case-sensitive.
    throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, ScanRecord model) {
    // Keys are the backtick-quoted column names; a null getter result is stored as SQL NULL.
    values.put("`id`", model.getId() != null ? model.getId() : null);
    values.put("`eventId`", model.getEventId() != null ? model.getEventId() : null);
    values.put("`barcode`", model.getBarcode() != null ? model.getBarcode() : null);
    // Booleans go in as 1 for true and 0 for false, matching the INTEGER column type.
    values.put("`delete`", model.isDelete() ? 1 : 0);
    values.put("`invoiceBarcode`", model.getInvoiceBarcode() != null ? model.getInvoiceBarcode() : null);
    values.put("`status`", model.getStatus() != null ? model.getStatus() : null);
    values.put("`scannedAt`", model.getScannedAt() != null ? model.getScannedAt() : null);
    values.put("`scanOkMessage`", model.getScanOkMessage() != null ? model.getScanOkMessage() : null);
    values.put("`inBetweenPage`", model.getInBetweenPage() != null ? model.getInBetweenPage() : null);
    values.put("`customerName`", model.getCustomerName() != null ? model.getCustomerName() : null);
    values.put("`badgeType`", model.getBadgeType() != null ? model.getBadgeType() : null);
    values.put("`promo`", model.getPromo() != null ? model.getPromo() : null);
    values.put("`seatBlock`", model.getSeatBlock() != null ? model.getSeatBlock() : null);
    values.put("`seatGeography`", model.getSeatGeography() != null ? model.getSeatGeography() : null);
    values.put("`theater`", model.getTheater() != null ? model.getTheater() : null);
    values.put("`eventName`", model.getEventName() != null ? model.getEventName() : null);
    values.put("`buffer`", model.isBuffer() ? 1 : 0);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ScanRecord model, int start) {
    // Placeholder indices are 1-based and shifted by start; with start 0, barcode binds to 3 and
    // buffer to 17, the same positions they hold in getCompiledStatementQuery.
    statement.bindStringOrNull(1 + start, model.getId());
    statement.bindStringOrNull(2 + start, model.getEventId());
    statement.bindStringOrNull(3 + start, model.getBarcode());
    statement.bindLong(4 + start, model.isDelete() ? 1L : 0L);
    statement.bindStringOrNull(5 + start, model.getInvoiceBarcode());
    statement.bindStringOrNull(6 + start, model.getStatus());
    statement.bindStringOrNull(7 + start, model.getScannedAt());
    statement.bindStringOrNull(8 + start, model.getScanOkMessage());
    statement.bindStringOrNull(9 + start, model.getInBetweenPage());
    statement.bindStringOrNull(10 + start, model.getCustomerName());
    statement.bindStringOrNull(11 + start, model.getBadgeType());
    statement.bindStringOrNull(12 + start, model.getPromo());
    statement.bindStringOrNull(13 + start, model.getSeatBlock());
    statement.bindStringOrNull(14 + start, model.getSeatGeography());
    statement.bindStringOrNull(15 + start, model.getTheater());
    statement.bindStringOrNull(16 + start, model.getEventName());
    statement.bindLong(17 + start, model.isBuffer() ? 1L : 0L);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ScanRecord model) {
    model.setId(cursor.getStringOrDefault("id"));
    model.setEventId(cursor.getStringOrDefault("eventId"));
    model.setBarcode(cursor.getStringOrDefault("barcode"));
    // getColumnIndex gives -1 when the cursor has no delete column, for example with a projection
    // that omits it; that case and a stored NULL both load delete as false.
    int index_delete = cursor.getColumnIndex("delete");
    if (index_delete != -1 && !cursor.isNull(index_delete)) {
      model.setDelete(cursor.getBoolean(index_delete));
    } else {
      model.setDelete(false);
    }
    model.setInvoiceBarcode(cursor.getStringOrDefault("invoiceBarcode"));
    model.setStatus(cursor.getStringOrDefault("status"));
    model.setScannedAt(cursor.getStringOrDefault("scannedAt"));
    model.setScanOkMessage(cursor.getStringOrDefault("scanOkMessage"));
    model.setInBetweenPage(cursor.getStringOrDefault("inBetweenPage"));
    model.setCustomerName(cursor.getStringOrDefault("customerName"));
    model.setBadgeType(cursor.getStringOrDefault("badgeType"));
    model.setPromo(cursor.getStringOrDefault("promo"));
    model.setSeatBlock(cursor.getStringOrDefault("seatBlock"));
    model.setSeatGeography(cursor.getStringOrDefault("seatGeography"));
    model.setTheater(cursor.getStringOrDefault("theater"));
    model.setEventName(cursor.getStringOrDefault("eventName"));
    // Same rule as for delete: a missing or NULL buffer column reads as false.
    int index_buffer = cursor.getColumnIndex("buffer");
    if (index_buffer != -1 && !cursor.isNull(index_buffer)) {
      model.setBuffer(cursor.getBoolean(index_buffer));
    } else {
      model.setBuffer(false);
    }
  }

  @Override
  public final boolean exists(ScanRecord model, DatabaseWrapper wrapper) {
    // Counts rows matching this model's barcode and buffer, so a row with the same barcode but the
    // other buffer value does not count as existing.
    return SQLite.selectCountOf()
    .from(ScanRecord.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ScanRecord model) {
    // Builds a barcode-and-buffer condition from the model's current values; these two columns
    // form the table's primary key.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(barcode.eq(model.getBarcode()));
    clause.and(buffer.eq(model.isBuffer()));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Seventeen placeholders, one per column, in the order that bindToInsertStatement fills them.
    return "INSERT INTO `ScanRecord`(`id`,`eventId`,`barcode`,`delete`,`invoiceBarcode`,`status`,`scannedAt`,`scanOkMessage`,`inBetweenPage`,`customerName`,`badgeType`,`promo`,`seatBlock`,`seatGeography`,`theater`,`eventName`,`buffer`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS keeps a repeat call from failing on an existing table; the composite PRIMARY
    // KEY makes a second insert with the same barcode and buffer collide.
    return "CREATE TABLE IF NOT EXISTS `ScanRecord`(`id` TEXT, `eventId` TEXT, `barcode` TEXT, `delete` INTEGER, `invoiceBarcode` TEXT, `status` TEXT, `scannedAt` TEXT, `scanOkMessage` TEXT, `inBetweenPage` TEXT, `customerName` TEXT, `badgeType` TEXT, `promo` TEXT, `seatBlock` TEXT, `seatGeography` TEXT, `theater` TEXT, `eventName` TEXT, `buffer` INTEGER, PRIMARY KEY(`barcode`, `buffer`))";
  }

  @Override
  public final String getTableName() {
    // Returned already quoted, so it can be placed directly into SQL.
    return "`ScanRecord`";
  }
}
