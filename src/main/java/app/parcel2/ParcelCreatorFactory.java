package app.parcel2;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import androidx.versionedparcelable.ParcelImpl;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.identitycredentials.GetCredentialRequest;

import state.BoolFlagParcel;

import java.util.ArrayList;

import results.ResultKey;

import reader.ParcelReader;

import fields.IntFieldParcel;

import values.TextIntParcel;

import profiles.UriParcel;

import options.AccountParcel;
import options.ConfigParcel;
import options.CompositeParcel;
import options.FlagTextParcel;
import options.FourTextParcel;
import options.PendingIntentParcel;
import options.SingleFlagParcel;
import options.TokenParcel;

import binders.BinderPairParcel;
import binders.EnabledParcel;

import app.signin.IntPairBundleParcel;

import responses.IntentPairParcel;
import responses.IntRefParcel;
import responses.ListTextParcel;

import status.StatusParcel;
import status.TimedTextParcel;

import settings.OptionsParcel;

import text.MessageFormatter;

import androidx.fragment.app.n_2;

/** One creator for many parcelable types; the kind selects which one is read. */
public final class ParcelCreatorFactory implements Parcelable.Creator {
   public final int kind;

   public ParcelCreatorFactory(int i) {
      this.kind = i;
   }

   @Override
   public final Object createFromParcel(Parcel p) {
      switch (this.kind) {
         case 0: {
            int end = ParcelReader.readObjectEnd(p);
            ArrayList items = null;
            Bundle bundle = null;
            String text = null;
            ResultReceiver receiver = null;

            while (p.dataPosition() < end) {
               int header = p.readInt();
               switch ((char)header) {
                  case '\u0001':
                     items = ParcelReader.readTypedList(p, header, ParcelItem.CREATOR);
                     break;
                  case '\u0002':
                     bundle = ParcelReader.readBundle(p, header);
                     break;
                  case '\u0003':
                     text = ParcelReader.readString(p, header);
                     break;
                  case '\u0004':
                     receiver = (ResultReceiver)ParcelReader.readParcelable(p, header, ResultReceiver.CREATOR);
                     break;
                  default:
                     ParcelReader.skip(p, header);
               }
            }

            ParcelReader.checkEnd(p, end);
            return new GetCredentialRequest(items, bundle, text, receiver);
         }
         case 1: {
            int end = ParcelReader.readObjectEnd(p);
            Bundle bundle = null;

            while (p.dataPosition() < end) {
               int header = p.readInt();
               if ((char)header == 1) {
                  bundle = ParcelReader.readBundle(p, header);
               } else {
                  ParcelReader.skip(p, header);
               }
            }

            ParcelReader.checkEnd(p, end);
            return new BundleParcelable(bundle);
         }
         case 2: {
            int end = ParcelReader.readObjectEnd(p);
            PendingIntent pendingIntent = null;

            while (p.dataPosition() < end) {
               int header = p.readInt();
               if ((char)header == 1) {
                  pendingIntent = (PendingIntent)ParcelReader.readParcelable(p, header, PendingIntent.CREATOR);
               } else {
                  ParcelReader.skip(p, header);
               }
            }

            ParcelReader.checkEnd(p, end);
            return new PendingIntentHolder(pendingIntent);
         }
         case 3: {
            int end = ParcelReader.readObjectEnd(p);
            PendingIntent pendingIntent = null;

            while (p.dataPosition() < end) {
               int header = p.readInt();
               if ((char)header == 1) {
                  pendingIntent = (PendingIntent)ParcelReader.readParcelable(p, header, PendingIntent.CREATOR);
               } else {
                  ParcelReader.skip(p, header);
               }
            }

            ParcelReader.checkEnd(p, end);
            return new FragmentBufferFactory(pendingIntent);
         }
         case 4: {
            int end = ParcelReader.readObjectEnd(p);

            while (p.dataPosition() < end) {
               ParcelReader.skip(p, p.readInt());
            }

            ParcelReader.checkEnd(p, end);
            return new EmptyParcel();
         }
         case 5: {
            int end = ParcelReader.readObjectEnd(p);

            while (p.dataPosition() < end) {
               ParcelReader.skip(p, p.readInt());
            }

            ParcelReader.checkEnd(p, end);
            return new EmptyParcelAlt();
         }
         case 6: {
            int end = ParcelReader.readObjectEnd(p);

            while (p.dataPosition() < end) {
               ParcelReader.skip(p, p.readInt());
            }

            ParcelReader.checkEnd(p, end);
            return new EmptyParcelBeta();
         }
         case 7: {
            int end = ParcelReader.readObjectEnd(p);

            while (p.dataPosition() < end) {
               ParcelReader.skip(p, p.readInt());
            }

            ParcelReader.checkEnd(p, end);
            return new EmptyParcelGamma();
         }
         case 8:
            return new ParcelImpl(p);
         case 9: {
            BoolFlagParcel flagParcel = new BoolFlagParcel(p);
            flagParcel.flag = p.readByte() != 0;
            return flagParcel;
         }
         case 10: {
            int end = ParcelReader.readObjectEnd(p);
            String text = null;
            int number = 0;

            while (p.dataPosition() < end) {
               int header = p.readInt();
               switch ((char)header) {
                  case '\u0001':
                     text = ParcelReader.readString(p, header);
                     break;
                  case '\u0002':
                     number = ParcelReader.readInt(p, header);
                     break;
                  default:
                     ParcelReader.skip(p, header);
               }
            }

            ParcelReader.checkEnd(p, end);
            return new TextIntParcel(text, number);
         }
         case 11: {
            IntFieldParcel fieldParcel = new IntFieldParcel(p);
            fieldParcel.value = p.readInt();
            return fieldParcel;
         }
         case 12: {
            int end = ParcelReader.readObjectEnd(p);
            boolean any = false;
            int number = 0;
            boolean lastFlag = false;
            SingleFlagParcel singleFlag = null;
            ConfigParcel config = null;
            String text = null;
            TokenParcel token = null;
            FlagTextParcel flagText = null;

            while (p.dataPosition() < end) {
               int header = p.readInt();
               switch ((char)header) {
                  case '\u0001':
                     singleFlag = (SingleFlagParcel)ParcelReader.readParcelable(p, header, SingleFlagParcel.CREATOR);
                     break;
                  case '\u0002':
                     config = (ConfigParcel)ParcelReader.readParcelable(p, header, ConfigParcel.CREATOR);
                     break;
                  case '\u0003':
                     text = ParcelReader.readString(p, header);
                     break;
                  case '\u0004':
                     any = ParcelReader.readBoolean(p, header);
                     break;
                  case '\u0005':
                     number = ParcelReader.readInt(p, header);
                     break;
                  case '\u0006':
                     token = (TokenParcel)ParcelReader.readParcelable(p, header, TokenParcel.CREATOR);
                     break;
                  case '\u0007':
                     flagText = (FlagTextParcel)ParcelReader.readParcelable(p, header, FlagTextParcel.CREATOR);
                     break;
                  case '\b':
                     lastFlag = ParcelReader.readBoolean(p, header);
                     break;
                  default:
                     ParcelReader.skip(p, header);
               }
            }

            ParcelReader.checkEnd(p, end);
            return new CompositeParcel(singleFlag, config, text, any, number, token, flagText, lastFlag);
         }
         case 13: {
            int end = ParcelReader.readObjectEnd(p);
            PendingIntent pendingIntent = null;

            while (p.dataPosition() < end) {
               int header = p.readInt();
               if ((char)header == 1) {
                  pendingIntent = (PendingIntent)ParcelReader.readParcelable(p, header, PendingIntent.CREATOR);
               } else {
                  ParcelReader.skip(p, header);
               }
            }

            ParcelReader.checkEnd(p, end);
            return new PendingIntentParcel(pendingIntent);
         }
         case 14: {
            int end = ParcelReader.readObjectEnd(p);
            String first = null;
            String second = null;
            String third = null;
            String fourth = null;
            boolean flag = false;
            int number = 0;

            while (p.dataPosition() < end) {
               int header = p.readInt();
               switch ((char)header) {
                  case '\u0001':
                     first = ParcelReader.readString(p, header);
                     break;
                  case '\u0002':
                     second = ParcelReader.readString(p, header);
                     break;
                  case '\u0003':
                     third = ParcelReader.readString(p, header);
                     break;
                  case '\u0004':
                     fourth = ParcelReader.readString(p, header);
                     break;
                  case '\u0005':
                     flag = ParcelReader.readBoolean(p, header);
                     break;
                  case '\u0006':
                     number = ParcelReader.readInt(p, header);
                     break;
                  default:
                     ParcelReader.skip(p, header);
               }
            }

            ParcelReader.checkEnd(p, end);
            return new FourTextParcel(first, second, third, fourth, flag, number);
         }
         case 15: {
            int end = ParcelReader.readObjectEnd(p);
            boolean any = false;
            boolean secondFlag = false;
            boolean lastFlag = false;
            String first = null;
            String second = null;
            String third = null;
            ArrayList list = null;

            while (p.dataPosition() < end) {
               int header = p.readInt();
               switch ((char)header) {
                  case '\u0001':
                     any = ParcelReader.readBoolean(p, header);
                     break;
                  case '\u0002':
                     first = ParcelReader.readString(p, header);
                     break;
                  case '\u0003':
                     second = ParcelReader.readString(p, header);
                     break;
                  case '\u0004':
                     secondFlag = ParcelReader.readBoolean(p, header);
                     break;
                  case '\u0005':
                     third = ParcelReader.readString(p, header);
                     break;
                  case '\u0006':
                     list = ParcelReader.readList(p, header);
                     break;
                  case '\u0007':
                     lastFlag = ParcelReader.readBoolean(p, header);
                     break;
                  default:
                     ParcelReader.skip(p, header);
               }
            }

            ParcelReader.checkEnd(p, end);
            return new ConfigParcel(any, first, second, secondFlag, third, list, lastFlag);
         }
         case 16: {
            int end = ParcelReader.readObjectEnd(p);
            boolean any = false;
            String text = null;

            while (p.dataPosition() < end) {
               int header = p.readInt();
               switch ((char)header) {
                  case '\u0001':
                     any = ParcelReader.readBoolean(p, header);
                     break;
                  case '\u0002':
                     text = ParcelReader.readString(p, header);
                     break;
                  default:
                     ParcelReader.skip(p, header);
               }
            }

            ParcelReader.checkEnd(p, end);
            return new FlagTextParcel(any, text);
         }
         case 17: {
            int end = ParcelReader.readObjectEnd(p);
            boolean any = false;
            byte[] arr = null;
            String text = null;

            while (p.dataPosition() < end) {
               int header = p.readInt();
               switch ((char)header) {
                  case '\u0001':
                     any = ParcelReader.readBoolean(p, header);
                     break;
                  case '\u0002':
                     arr = ParcelReader.readByteArray(p, header);
                     break;
                  case '\u0003':
                     text = ParcelReader.readString(p, header);
                     break;
                  default:
                     ParcelReader.skip(p, header);
               }
            }

            ParcelReader.checkEnd(p, end);
            return new TokenParcel(text, any, arr);
         }
         case 18: {
            int end = ParcelReader.readObjectEnd(p);
            boolean any = false;

            while (p.dataPosition() < end) {
               int header = p.readInt();
               if ((char)header == 1) {
                  any = ParcelReader.readBoolean(p, header);
               } else {
                  ParcelReader.skip(p, header);
               }
            }

            ParcelReader.checkEnd(p, end);
            return new SingleFlagParcel(any);
         }
         case 19: {
            int end = ParcelReader.readObjectEnd(p);
            String first = null;
            String second = null;
            String third = null;
            String fourth = null;
            Uri uri = null;
            String fifth = null;
            String sixth = null;
            String seventh = null;
            UriParcel uriParcel = null;

            while (p.dataPosition() < end) {
               int header = p.readInt();
               switch ((char)header) {
                  case '\u0001':
                     first = ParcelReader.readString(p, header);
                     break;
                  case '\u0002':
                     second = ParcelReader.readString(p, header);
                     break;
                  case '\u0003':
                     third = ParcelReader.readString(p, header);
                     break;
                  case '\u0004':
                     fourth = ParcelReader.readString(p, header);
                     break;
                  case '\u0005':
                     uri = (Uri)ParcelReader.readParcelable(p, header, Uri.CREATOR);
                     break;
                  case '\u0006':
                     fifth = ParcelReader.readString(p, header);
                     break;
                  case '\u0007':
                     sixth = ParcelReader.readString(p, header);
                     break;
                  case '\b':
                     seventh = ParcelReader.readString(p, header);
                     break;
                  case '\t':
                     uriParcel = (UriParcel)ParcelReader.readParcelable(p, header, UriParcel.CREATOR);
                     break;
                  default:
                     ParcelReader.skip(p, header);
               }
            }

            ParcelReader.checkEnd(p, end);
            return new AccountParcel(first, second, third, fourth, uri, fifth, sixth, seventh, uriParcel);
         }
         case 20: {
            int end = ParcelReader.readObjectEnd(p);
            boolean any = false;

            while (p.dataPosition() < end) {
               int header = p.readInt();
               if ((char)header == 1) {
                  any = ParcelReader.readBoolean(p, header);
               } else {
                  ParcelReader.skip(p, header);
               }
            }

            ParcelReader.checkEnd(p, end);
            return new EnabledParcel(any);
         }
         case 21: {
            int end = ParcelReader.readObjectEnd(p);
            boolean any = false;
            IBinder firstBinder = null;
            IBinder secondBinder = null;

            while (p.dataPosition() < end) {
               int header = p.readInt();
               switch ((char)header) {
                  case '\u0001':
                     any = ParcelReader.readBoolean(p, header);
                     break;
                  case '\u0002':
                     firstBinder = ParcelReader.readBinder(p, header);
                     break;
                  case '\u0003':
                     secondBinder = ParcelReader.readBinder(p, header);
                     break;
                  default:
                     ParcelReader.skip(p, header);
               }
            }

            ParcelReader.checkEnd(p, end);
            return new BinderPairParcel(any, firstBinder, secondBinder);
         }
         case 22: {
            int end = ParcelReader.readObjectEnd(p);
            int first = 0;
            int second = 0;
            Bundle bundle = null;

            while (p.dataPosition() < end) {
               int header = p.readInt();
               switch ((char)header) {
                  case '\u0001':
                     first = ParcelReader.readInt(p, header);
                     break;
                  case '\u0002':
                     second = ParcelReader.readInt(p, header);
                     break;
                  case '\u0003':
                     bundle = ParcelReader.readBundle(p, header);
                     break;
                  default:
                     ParcelReader.skip(p, header);
               }
            }

            ParcelReader.checkEnd(p, end);
            return new IntPairBundleParcel(first, second, bundle);
         }
         case 23: {
            int end = ParcelReader.readObjectEnd(p);
            String text = null;
            GoogleSignInOptions signInOptions = null;

            while (p.dataPosition() < end) {
               int header = p.readInt();
               switch ((char)header) {
                  case '\u0002':
                     text = ParcelReader.readString(p, header);
                     break;
                  case '\u0005':
                     signInOptions = (GoogleSignInOptions)ParcelReader.readParcelable(p, header, GoogleSignInOptions.CREATOR);
                     break;
                  default:
                     ParcelReader.skip(p, header);
               }
            }

            ParcelReader.checkEnd(p, end);
            return new SignInConfiguration(text, signInOptions);
         }
         case 24: {
            int end = ParcelReader.readObjectEnd(p);
            Intent intent = null;
            int first = 0;
            int second = 0;

            while (p.dataPosition() < end) {
               int header = p.readInt();
               switch ((char)header) {
                  case '\u0001':
                     first = ParcelReader.readInt(p, header);
                     break;
                  case '\u0002':
                     second = ParcelReader.readInt(p, header);
                     break;
                  case '\u0003':
                     intent = (Intent)ParcelReader.readParcelable(p, header, Intent.CREATOR);
                     break;
                  default:
                     ParcelReader.skip(p, header);
               }
            }

            ParcelReader.checkEnd(p, end);
            return new IntentPairParcel(first, second, intent);
         }
         case 25: {
            int end = ParcelReader.readObjectEnd(p);
            ArrayList list = null;
            String text = null;

            while (p.dataPosition() < end) {
               int header = p.readInt();
               switch ((char)header) {
                  case '\u0001':
                     list = ParcelReader.readList(p, header);
                     break;
                  case '\u0002':
                     text = ParcelReader.readString(p, header);
                     break;
                  default:
                     ParcelReader.skip(p, header);
               }
            }

            ParcelReader.checkEnd(p, end);
            return new ListTextParcel(list, text);
         }
         case 26: {
            int end = ParcelReader.readObjectEnd(p);
            StatusParcel statusParcel = null;
            int number = 0;
            ResultKey resultKey = null;

            while (p.dataPosition() < end) {
               int header = p.readInt();
               switch ((char)header) {
                  case '\u0001':
                     number = ParcelReader.readInt(p, header);
                     break;
                  case '\u0002':
                     statusParcel = (StatusParcel)ParcelReader.readParcelable(p, header, StatusParcel.CREATOR);
                     break;
                  case '\u0003':
                     resultKey = (ResultKey)ParcelReader.readParcelable(p, header, ResultKey.CREATOR);
                     break;
                  default:
                     ParcelReader.skip(p, header);
               }
            }

            ParcelReader.checkEnd(p, end);
            return new IntRefParcel(number, statusParcel, resultKey);
         }
         case 27: {
            int end = ParcelReader.readObjectEnd(p);
            int first = 0;
            int second = 0;
            PendingIntent pendingIntent = null;
            String text = null;
            Integer optionalInt = null;

            while (p.dataPosition() < end) {
               int header = p.readInt();
               switch ((char)header) {
                  case '\u0001':
                     first = ParcelReader.readInt(p, header);
                     break;
                  case '\u0002':
                     second = ParcelReader.readInt(p, header);
                     break;
                  case '\u0003':
                     pendingIntent = (PendingIntent)ParcelReader.readParcelable(p, header, PendingIntent.CREATOR);
                     break;
                  case '\u0004':
                     text = ParcelReader.readString(p, header);
                     break;
                  case '\u0005':
                     // optional int: size 0 means absent, otherwise it must be 4 bytes
                     int size = ParcelReader.readSize(p, header);
                     if (size == 0) {
                        optionalInt = null;
                     } else if (size == 4) {
                        optionalInt = p.readInt();
                     } else {
                        String hex = Integer.toHexString(size);
                        int expectedLength = String.valueOf(4).length();
                        int sizeLength = String.valueOf(size).length();
                        int capacity = String.valueOf(hex).length() + (expectedLength + 19 + sizeLength + 4) + 1;
                        StringBuilder message = new StringBuilder(capacity);
                        MessageFormatter.appendLabeledInts(message, "Expected size ", 4, " got ", size);
                        String messageText = MessageFormatter.appendAndBuild(message, " (0x", hex, ")");
                        throw new n_2(messageText, p);
                     }
                     break;
                  default:
                     ParcelReader.skip(p, header);
               }
            }

            ParcelReader.checkEnd(p, end);
            return new StatusParcel(first, second, pendingIntent, text, optionalInt);
         }
         case 28: {
            int end = ParcelReader.readObjectEnd(p);
            int number = 0;
            boolean flag = false;
            long y = -1L;
            String text = null;

            while (p.dataPosition() < end) {
               int header = p.readInt();
               switch ((char)header) {
                  case '\u0001':
                     text = ParcelReader.readString(p, header);
                     break;
                  case '\u0002':
                     number = ParcelReader.readInt(p, header);
                     break;
                  case '\u0003':
                     y = ParcelReader.readLong(p, header);
                     break;
                  case '\u0004':
                     flag = ParcelReader.readBoolean(p, header);
                     break;
                  default:
                     ParcelReader.skip(p, header);
               }
            }

            ParcelReader.checkEnd(p, end);
            return new TimedTextParcel(text, number, y, flag);
         }
         default: {
            int end = ParcelReader.readObjectEnd(p);
            boolean r = false;
            boolean t2 = false;
            boolean any = false;
            int r2 = 0;
            String text = null;
            boolean r5 = false;
            boolean r6 = false;
            boolean s2 = false;
            float fx = 0.0F;

            while (p.dataPosition() < end) {
               int header = p.readInt();
               switch ((char)header) {
                  case '\u0002':
                     any = ParcelReader.readBoolean(p, header);
                     break;
                  case '\u0003':
                     r = ParcelReader.readBoolean(p, header);
                     break;
                  case '\u0004':
                     text = ParcelReader.readString(p, header);
                     break;
                  case '\u0005':
                     t2 = ParcelReader.readBoolean(p, header);
                     break;
                  case '\u0006':
                     ParcelReader.checkSize(p, header, 4);
                     fx = p.readFloat();
                     break;
                  case '\u0007':
                     r2 = ParcelReader.readInt(p, header);
                     break;
                  case '\b':
                     r5 = ParcelReader.readBoolean(p, header);
                     break;
                  case '\t':
                     r6 = ParcelReader.readBoolean(p, header);
                     break;
                  case '\n':
                     s2 = ParcelReader.readBoolean(p, header);
                     break;
                  default:
                     ParcelReader.skip(p, header);
               }
            }

            ParcelReader.checkEnd(p, end);
            return new OptionsParcel(any, r, text, t2, fx, r2, r5, r6, s2);
         }
      }
   }

   @Override
   public final Object[] newArray(int size) {
      switch (this.kind) {
         case 0:
            return new GetCredentialRequest[size];
         case 1:
            return new BundleParcelable[size];
         case 2:
            return new PendingIntentHolder[size];
         case 3:
            return new FragmentBufferFactory[size];
         case 4:
            return new EmptyParcel[size];
         case 5:
            return new EmptyParcelAlt[size];
         case 6:
            return new EmptyParcelBeta[size];
         case 7:
            return new EmptyParcelGamma[size];
         case 8:
            return new ParcelImpl[size];
         case 9:
            return new BoolFlagParcel[size];
         case 10:
            return new TextIntParcel[size];
         case 11:
            return new IntFieldParcel[size];
         case 12:
            return new CompositeParcel[size];
         case 13:
            return new PendingIntentParcel[size];
         case 14:
            return new FourTextParcel[size];
         case 15:
            return new ConfigParcel[size];
         case 16:
            return new FlagTextParcel[size];
         case 17:
            return new TokenParcel[size];
         case 18:
            return new SingleFlagParcel[size];
         case 19:
            return new AccountParcel[size];
         case 20:
            return new EnabledParcel[size];
         case 21:
            return new BinderPairParcel[size];
         case 22:
            return new IntPairBundleParcel[size];
         case 23:
            return new SignInConfiguration[size];
         case 24:
            return new IntentPairParcel[size];
         case 25:
            return new ListTextParcel[size];
         case 26:
            return new IntRefParcel[size];
         case 27:
            return new StatusParcel[size];
         case 28:
            return new TimedTextParcel[size];
         default:
            return new OptionsParcel[size];
      }
   }
}
