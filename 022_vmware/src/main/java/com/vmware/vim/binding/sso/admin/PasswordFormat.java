package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * The PasswordFormat data object type defines format restrictions for passwords.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminPasswordFormat")
@data
@propertyOrder({ "lengthRestriction",
                 "alphabeticRestriction",
                 "minNumericCount",
                 "minSpecialCharCount",
                 "maxIdenticalAdjacentCharacters"})
public class PasswordFormat extends DynamicDataImpl {
   // Bumping this value makes streams written by the current class layout fail to deserialize, so
   // it stays at 1 while the field set keeps its shape.
   private static final long serialVersionUID = 1L;

   /**
    * Length restriction of passwords.
    */
   public PasswordFormat.LengthRestriction lengthRestriction;

   /**
    * Alphabetical restriction of passwords.
    */
   public PasswordFormat.AlphabeticRestriction alphabeticRestriction;

   /**
    * Minimum number of numeric characters within a password.
    */
   public int minNumericCount;

   /**
    * Minimum number of special characters within a password.
    */
   public int minSpecialCharCount;

   /**
    * Maximum number of identical adjacent characters allowed within a password.
    */
   public int maxIdenticalAdjacentCharacters;

   /**
    * The default constructor for PasswordFormat.
    */
   public PasswordFormat() {
   }

   /**
    * A parameterized constructor for PasswordFormat for all properties.
    */
   public PasswordFormat(
         PasswordFormat.LengthRestriction lengthRestriction,
         PasswordFormat.AlphabeticRestriction alphabeticRestriction,
         int minNumericCount,
         int minSpecialCharCount,
         int maxIdenticalAdjacentCharacters) {
      // Both nested objects are stored by reference, so a caller that later mutates the passed
      // restriction also changes this format.
      this.lengthRestriction = lengthRestriction;
      this.alphabeticRestriction = alphabeticRestriction;
      this.minNumericCount = minNumericCount;
      this.minSpecialCharCount = minSpecialCharCount;
      // No check ties the counts together; values such as a negative count or a sum above the
      // maximum length are stored as given.
      this.maxIdenticalAdjacentCharacters = maxIdenticalAdjacentCharacters;
   }


   /**
    * Length restriction of passwords.
    */
   @versionClass(version1.class)
   @wsdlName("SsoAdminPasswordFormatLengthRestriction")
   @data
   @propertyOrder({ "minLength",
                    "maxLength"})
   public static class LengthRestriction extends DynamicDataImpl {
      // Kept at 1 so serialized LengthRestriction instances stay readable while the two int fields
      // remain unchanged.
      private static final long serialVersionUID = 1L;

      /**
       * Minimum password length.
       */
      public int minLength;

      /**
       * Maximum password length.
       */
      public int maxLength;

      /**
       * The default constructor for LengthRestriction.
       */
      public LengthRestriction() {
      }

      /**
       * A parameterized constructor for LengthRestriction for all properties.
       */
      public LengthRestriction(
            int minLength,
            int maxLength) {
         // The constructor does not check that minLength is at most maxLength; for example, (12,
         // 8) is stored as is.
         this.minLength = minLength;
         this.maxLength = maxLength;
      }

      /**
       * @return the value of the minLength property.
       */
      @versionClass(version1.class)
      public int getMinLength() {
         return this.minLength;
      }

      /**
       * Sets the minLength property.
       * @param minLength Must be a value for the minLength property.
       */
      @versionClass(version1.class)
      public void setMinLength(int minLength) {
         // Any int is accepted here, including values above the current maxLength, so ordering
         // between the two bounds is left to whoever reads them.
         this.minLength = minLength;
      }

      /**
       * @return the value of the maxLength property.
       */
      @versionClass(version1.class)
      public int getMaxLength() {
         return this.maxLength;
      }

      /**
       * Sets the maxLength property.
       * @param maxLength Must be a value for the maxLength property.
       */
      @versionClass(version1.class)
      public void setMaxLength(int maxLength) {
         this.maxLength = maxLength;
      }

      // The capacity of 80 is only an initial size hint; the builder grows when the class name,
      // both values and the parent text run past it.
      @Override
      public String toString() {
         StringBuilder objString = new StringBuilder(80);
         objString.append("com.vmware.vim.binding.sso.admin.PasswordFormat.LengthRestriction");
         objString.append(":\n");
         objString.append("minLength = ");
         objString.append(this.minLength);
         objString.append(",\n");
         objString.append("maxLength = ");
         objString.append(this.maxLength);
         // The parent's own text is appended last, after the numeric fields, so output built here
         // nests the DynamicDataImpl description at the end.
         objString.append("\ninherited from ");
         objString.append(super.toString());
         return objString.toString();
      }
   }


   /**
    * The AlphabeticRestriction data object type defines password restrictions based on counts of different alphabetic
    * characters.
    */
   @versionClass(version1.class)
   @wsdlName("SsoAdminPasswordFormatAlphabeticRestriction")
   @data
   @propertyOrder({ "minAlphabeticCount",
                    "minUppercaseCount",
                    "minLowercaseCount"})
   public static class AlphabeticRestriction extends DynamicDataImpl {
      // Kept at 1 so serialized AlphabeticRestriction instances stay readable while the three int
      // fields remain unchanged.
      private static final long serialVersionUID = 1L;

      /**
       * Minimum number of alphabetic characters of any kind within a password.
       */
      public int minAlphabeticCount;

      /**
       * Minimum number of uppercase characters within a password.
       */
      public int minUppercaseCount;

      /**
       * Minimum number of lowercase characters within a password.
       */
      public int minLowercaseCount;

      /**
       * The default constructor for AlphabeticRestriction.
       */
      public AlphabeticRestriction() {
      }

      /**
       * A parameterized constructor for AlphabeticRestriction for all properties.
       */
      public AlphabeticRestriction(
            int minAlphabeticCount,
            int minUppercaseCount,
            int minLowercaseCount) {
         // No relation is enforced; minUppercaseCount plus minLowercaseCount may exceed
         // minAlphabeticCount, e.g. 2 + 2 against 3.
         this.minAlphabeticCount = minAlphabeticCount;
         this.minUppercaseCount = minUppercaseCount;
         this.minLowercaseCount = minLowercaseCount;
      }

      /**
       * @return the value of the minAlphabeticCount property.
       */
      @versionClass(version1.class)
      public int getMinAlphabeticCount() {
         return this.minAlphabeticCount;
      }

      /**
       * Sets the minAlphabeticCount property.
       * @param minAlphabeticCount Must be a value for the minAlphabeticCount property.
       */
      @versionClass(version1.class)
      public void setMinAlphabeticCount(int minAlphabeticCount) {
         this.minAlphabeticCount = minAlphabeticCount;
      }

      /**
       * @return the value of the minUppercaseCount property.
       */
      @versionClass(version1.class)
      public int getMinUppercaseCount() {
         return this.minUppercaseCount;
      }

      /**
       * Sets the minUppercaseCount property.
       * @param minUppercaseCount Must be a value for the minUppercaseCount property.
       */
      @versionClass(version1.class)
      public void setMinUppercaseCount(int minUppercaseCount) {
         this.minUppercaseCount = minUppercaseCount;
      }

      /**
       * @return the value of the minLowercaseCount property.
       */
      @versionClass(version1.class)
      public int getMinLowercaseCount() {
         return this.minLowercaseCount;
      }

      /**
       * Sets the minLowercaseCount property.
       * @param minLowercaseCount Must be a value for the minLowercaseCount property.
       */
      @versionClass(version1.class)
      public void setMinLowercaseCount(int minLowercaseCount) {
         this.minLowercaseCount = minLowercaseCount;
      }

      // The capacity of 120 covers the longer class name and three labelled counts; a longer
      // result simply grows the builder.
      @Override
      public String toString() {
         StringBuilder objString = new StringBuilder(120);
         objString.append("com.vmware.vim.binding.sso.admin.PasswordFormat.AlphabeticRestriction");
         objString.append(":\n");
         objString.append("minAlphabeticCount = ");
         objString.append(this.minAlphabeticCount);
         objString.append(",\n");
         objString.append("minUppercaseCount = ");
         objString.append(this.minUppercaseCount);
         objString.append(",\n");
         objString.append("minLowercaseCount = ");
         objString.append(this.minLowercaseCount);
         objString.append("\ninherited from ");
         objString.append(super.toString());
         return objString.toString();
      }
   }


   /**
    * @return the value of the lengthRestriction property.
    */
   @versionClass(version1.class)
   public PasswordFormat.LengthRestriction getLengthRestriction() {
      return this.lengthRestriction;
   }

   /**
    * Sets the lengthRestriction property.
    */
   @versionClass(version1.class)
   public void setLengthRestriction(PasswordFormat.LengthRestriction lengthRestriction) {
      this.lengthRestriction = lengthRestriction;
   }

   /**
    * @return the value of the alphabeticRestriction property.
    */
   @versionClass(version1.class)
   public PasswordFormat.AlphabeticRestriction getAlphabeticRestriction() {
      return this.alphabeticRestriction;
   }

   /**
    * Sets the alphabeticRestriction property.
    */
   @versionClass(version1.class)
   public void setAlphabeticRestriction(PasswordFormat.AlphabeticRestriction alphabeticRestriction) {
      this.alphabeticRestriction = alphabeticRestriction;
   }

   /**
    * @return the value of the minNumericCount property.
    */
   @versionClass(version1.class)
   public int getMinNumericCount() {
      return this.minNumericCount;
   }

   /**
    * Sets the minNumericCount property.
    * @param minNumericCount Must be a value for the minNumericCount property.
    */
   @versionClass(version1.class)
   public void setMinNumericCount(int minNumericCount) {
      this.minNumericCount = minNumericCount;
   }

   /**
    * @return the value of the minSpecialCharCount property.
    */
   @versionClass(version1.class)
   public int getMinSpecialCharCount() {
      return this.minSpecialCharCount;
   }

   /**
    * Sets the minSpecialCharCount property.
    * @param minSpecialCharCount Must be a value for the minSpecialCharCount property.
    */
   @versionClass(version1.class)
   public void setMinSpecialCharCount(int minSpecialCharCount) {
      this.minSpecialCharCount = minSpecialCharCount;
   }

   /**
    * @return the value of the maxIdenticalAdjacentCharacters property.
    */
   @versionClass(version1.class)
   public int getMaxIdenticalAdjacentCharacters() {
      return this.maxIdenticalAdjacentCharacters;
   }

   /**
    * Sets the maxIdenticalAdjacentCharacters property.
    * @param maxIdenticalAdjacentCharacters Must be a value for the maxIdenticalAdjacentCharacters property.
    */
   @versionClass(version1.class)
   public void setMaxIdenticalAdjacentCharacters(int maxIdenticalAdjacentCharacters) {
      this.maxIdenticalAdjacentCharacters = maxIdenticalAdjacentCharacters;
   }

   @Override
   public String toString() {
      // The capacity of 200 is a size hint for the labels and numbers; longer output grows the
      // builder.
      StringBuilder objString = new StringBuilder(200);
      objString.append("com.vmware.vim.binding.sso.admin.PasswordFormat");
      objString.append(":\n");
      objString.append("lengthRestriction = ");
      // Nested objects print only as class name and hex hash instead of their own toString, which
      // keeps this output short and makes a null field show as "null".
      if (lengthRestriction == null) {
         objString.append("null");
      } else {
         objString.append(lengthRestriction.getClass().getName());
         objString.append("@");
         // The hex comes from hashCode, so two restrictions print the same suffix only when
         // hashCode matches, not because their fields are equal.
         objString.append(Integer.toHexString(lengthRestriction.hashCode()));
      }
      objString.append(",\n");
      objString.append("alphabeticRestriction = ");
      if (alphabeticRestriction == null) {
         objString.append("null");
      } else {
         objString.append(alphabeticRestriction.getClass().getName());
         objString.append("@");
         objString.append(Integer.toHexString(alphabeticRestriction.hashCode()));
      }
      objString.append(",\n");
      objString.append("minNumericCount = ");
      objString.append(this.minNumericCount);
      objString.append(",\n");
      objString.append("minSpecialCharCount = ");
      objString.append(this.minSpecialCharCount);
      objString.append(",\n");
      objString.append("maxIdenticalAdjacentCharacters = ");
      objString.append(this.maxIdenticalAdjacentCharacters);
      // The inherited text is placed after all five properties.
      objString.append("\ninherited from ");
      objString.append(super.toString());
      return objString.toString();
   }
}
