/*
 * Plain holder for one summary row, filled column by column in MeasurementDao.loadInto; it has no
 * logic beyond its setters and getters.
 */
package app.measure;

public class MeasurementRecord {

   private int borderLeft;
   private int borderRight;
   private int id;
   private int mode;
   private int resultTime;
   /**
    * Holds the run's datum value, which is also the key its Verlauf rows carry in messung_id.
    */
   private long timestamp;
   /**
    * Stays null when the column was null, since loadInto skips the setter then; the same holds for
    * vin and carName.
    */
   private String locality;
   private String vin;
   private String carName;

   public int getBorderLeft() {
      return borderLeft;
   }

   public int getBorderRight() {
      return borderRight;
   }

   public int getId() {
      return id;
   }

   public int getMode() {
      return mode;
   }

   public long getTimestamp() {
      return timestamp;
   }

   public String getVin() {
      return vin;
   }

   public void setBorderLeft(int borderLeft) {
      this.borderLeft = borderLeft;
   }

   public void setBorderRight(int borderRight) {
      this.borderRight = borderRight;
   }

   public void setCarName(String carName) {
      this.carName = carName;
   }

   public void setId(int id) {
      this.id = id;
   }

   public void setMode(int mode) {
      this.mode = mode;
   }

   public void setLocality(String locality) {
      this.locality = locality;
   }

   public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }

   public void setVin(String vin) {
      this.vin = vin;
   }

   public void setResultTime(int resultTime) {
      this.resultTime = resultTime;
   }
}
