/*
 * Reads and writes pricing options in the product_info table of the app database. queryProducts
 * always selects COLUMNS in a fixed order, and readProduct maps those positions onto ProductInfo
 * fields. saveProduct uses both to decide between updating a matching row and inserting a new one.
 */
package app.chat;

import android.content.ContentValues;
import android.database.Cursor;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.ProductInfo;

public final class ProductInfoDao {
    /**
     * Order matters: readProduct reads index 0 as id through index 6 as trial_length, so
     * reordering this array changes which field gets which column.
     */
    public static final String[] COLUMNS = {"id", "type", "product_id", "base_plan_id", "offer_token", "price","trial_length"};

    public static ProductInfo readProduct(Cursor cursor) {
        ProductInfo product = new ProductInfo();
        product.optionId = cursor.getLong(0);
        product.planKind = cursor.getLong(1);
        product.productId = cursor.getString(2);
        // NULL base_plan_id or offer_token values become empty strings, matching what saveProduct
        // writes when they are absent.
        product.offerId = cursor.isNull(3) ? "" : cursor.getString(3);
        product.description = cursor.isNull(4) ? "" : cursor.getString(4);
        product.title = cursor.getString(5);
        product.sortOrder = cursor.getInt(6);
        return product;
    }

    public static Cursor queryProducts(String selection, String orderBy, String[] selectionArgs) {
        return AppUtils.getDatabase().query("product_info", COLUMNS, selection, selectionArgs, null, null, orderBy);
    }

    public static void saveProduct(ProductInfo product) {
        // This handles INSERT and UPDATE.
        // See if a product record already exists in the local database.
        long productId = -1;

        Cursor cursor;
        // Example: a one-time product "x" matches any row with product_id "x", while a
        // subscription needs product_id, base_plan_id and type all equal, so each base plan gets
        // its own row.
        if (product.planKind == 0L) {
            // One-time purchases are looked up by product ID only.
            cursor = queryProducts("product_id=?", null, new String[]{product.productId});
        } else {
            cursor = queryProducts("product_id=? and base_plan_id=? and type=?",
                    null, new String[]{product.productId, product.offerId, String.valueOf(product.planKind)});
        }
        // Only the first matching row's id is used; any further matches are left untouched.
        if (cursor.moveToFirst()) {
            productId = readProduct(cursor).optionId;
        }
        cursor.close();

        ContentValues cv = new ContentValues();
        cv.put("type", product.planKind);
        cv.put("product_id", product.productId);
        // When AppUtils.isNotEmpty rejects the value, an empty string is stored, so a later lookup
        // by base_plan_id compares against "".
        cv.put("base_plan_id", (AppUtils.isNotEmpty(product.offerId)) ? product.offerId : "");
        cv.put("offer_token", (AppUtils.isNotEmpty(product.description)) ? product.description : "");
        cv.put("price", product.title);
        cv.put("trial_length", product.sortOrder);

        if (productId == -1) {
            AppLog.log("ProductInfoDB", "Adding new product.");
            AppUtils.getDatabase().insert("product_info", null, cv);

        } else {
            AppLog.log("ProductInfoDB", "Replacing existing product with ID " + productId);
            AppUtils.getDatabase().update("product_info", cv, "id=" + productId, null);
        }
    }
}
