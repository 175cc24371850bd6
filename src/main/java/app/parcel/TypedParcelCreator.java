package app.parcel;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.e0_2;
import androidx.fragment.app.h0_2;

import java.util.ArrayList;
import java.util.Objects;

import app.parcel.a_2;
import n5.i0_2;

import z2.a0_2;

/**
 * Shared creator that builds the parcelable type selected by {@code kind}.
 */
public final class TypedParcelCreator implements Parcelable.Creator {
   public final int kind;

   public TypedParcelCreator(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end;
      int header;
      switch (this.kind) {
         case 0: {
            end = a0_2.z(parcel);
            int codeType = 0;
            int format = 0;
            boolean hasUrl = false;
            boolean hasRaw = false;
            String content = null;

            while(parcel.dataPosition() < end) {
               header = parcel.readInt();
               switch ((char)header) {
                  case '\u0002':
                     content = a0_2.h(parcel, header);
                     break;
                  case '\u0003':
                     format = a0_2.t(parcel, header);
                     break;
                  case '\u0004':
                     codeType = a0_2.t(parcel, header);
                     break;
                  case '\u0005':
                     hasUrl = a0_2.r(parcel, header);
                     break;
                  case '\u0006':
                     hasRaw = a0_2.r(parcel, header);
                     break;
                  default:
                     a0_2.y(parcel, header);
               }
            }

            a0_2.m(parcel, end);
            return new a_2(content, format, codeType, hasUrl, hasRaw);
         }
         case 1:
            return new androidx.activity.result.a_2(parcel);
         case 2: {
            IntentSender sender = (IntentSender)parcel.readParcelable(IntentSender.class.getClassLoader());
            Objects.requireNonNull(sender);
            Intent resultData = (Intent)parcel.readParcelable(Intent.class.getClassLoader());
            int resultCode = parcel.readInt();
            int flags = parcel.readInt();
            return new androidx.activity.result.g(sender, resultData, resultCode, flags);
         }
         case 3:
            return new androidx.fragment.app.b_2(parcel);
         case 4:
            return new androidx.fragment.app.c_2(parcel);
         case 5: {
            androidx.fragment.app.a0_2 info = new androidx.fragment.app.a0_2();
            info.i = parcel.readString();
            info.j = parcel.readInt();
            return info;
         }
         case 6: {
            e0_2 state = new e0_2();
            state.m = null;
            state.n = new ArrayList();
            state.o = new ArrayList();
            state.i = parcel.createStringArrayList();
            state.j = parcel.createStringArrayList();
            state.k = parcel.createTypedArray(androidx.fragment.app.b_2.CREATOR);
            state.l = parcel.readInt();
            state.m = parcel.readString();
            state.n = parcel.createStringArrayList();
            state.o = parcel.createTypedArrayList(androidx.fragment.app.c_2.CREATOR);
            state.p = parcel.createTypedArrayList(androidx.fragment.app.a0_2.CREATOR);
            return state;
         }
         case 7:
            return new h0_2(parcel);
         case 8: {
            c6.b_2 savedState = new c6.b_2(parcel);
            savedState.i = (Integer)parcel.readValue(c6.b_2.class.getClassLoader());
            return savedState;
         }
         case 9:
            return new e2.k_2(parcel);
         case 10: {
            end = a0_2.z(parcel);
            String firstString = null;
            String secondString = null;
            byte[] bytes = null;
            f5.d firstPart = null;
            f5.c_2 secondPart = null;
            f5.e_2 thirdPart = null;
            f5.a_2 fourthPart = null;
            String thirdString = null;

            while(parcel.dataPosition() < end) {
               header = parcel.readInt();
               switch ((char)header) {
                  case '\u0001':
                     firstString = a0_2.h(parcel, header);
                     break;
                  case '\u0002':
                     secondString = a0_2.h(parcel, header);
                     break;
                  case '\u0003':
                     bytes = a0_2.f(parcel, header);
                     break;
                  case '\u0004':
                     firstPart = (f5.d)a0_2.g(parcel, header, f5.d.CREATOR);
                     break;
                  case '\u0005':
                     secondPart = (f5.c_2)a0_2.g(parcel, header, f5.c_2.CREATOR);
                     break;
                  case '\u0006':
                     thirdPart = (f5.e_2)a0_2.g(parcel, header, f5.e_2.CREATOR);
                     break;
                  case '\u0007':
                     fourthPart = (f5.a_2)a0_2.g(parcel, header, f5.a_2.CREATOR);
                     break;
                  case '\b':
                     thirdString = a0_2.h(parcel, header);
                     break;
                  case '\t':
                     // field 9 is read but not kept
                     a0_2.h(parcel, header);
                     break;
                  default:
                     a0_2.y(parcel, header);
               }
            }

            a0_2.m(parcel, end);
            return new f5.i_2(firstString, secondString, bytes, firstPart, secondPart, thirdPart, fourthPart, thirdString);
         }
         case 11: {
            end = a0_2.z(parcel);
            ArrayList items = null;

            while(parcel.dataPosition() < end) {
               header = parcel.readInt();
               if (((char)header) == 1) {
                  items = a0_2.l(parcel, header, f5.k_2.CREATOR);
               } else {
                  a0_2.y(parcel, header);
               }
            }

            a0_2.m(parcel, end);
            return new f5.j_2(items);
         }
         case 12: {
            end = a0_2.z(parcel);
            int number = 0;
            short firstShort = 0;
            short secondShort = 0;

            while(parcel.dataPosition() < end) {
               header = parcel.readInt();
               char field = (char)header;
               if (field != 1) {
                  if (field != 2) {
                     if (field != 3) {
                        a0_2.y(parcel, header);
                     } else {
                        a0_2.A(parcel, header, 4);
                        secondShort = (short)parcel.readInt();
                     }
                  } else {
                     a0_2.A(parcel, header, 4);
                     firstShort = (short)parcel.readInt();
                  }
               } else {
                  number = a0_2.t(parcel, header);
               }
            }

            a0_2.m(parcel, end);
            return new f5.k_2(number, firstShort, secondShort);
         }
         case 13: {
            end = a0_2.z(parcel);
            f5.j_2 firstPart = null;
            f5.l_2 secondPart = null;
            f5.b_2 thirdPart = null;
            f5.m_2 fourthPart = null;
            String text = null;

            while(parcel.dataPosition() < end) {
               header = parcel.readInt();
               switch ((char)header) {
                  case '\u0001':
                     firstPart = (f5.j_2)a0_2.g(parcel, header, f5.j_2.CREATOR);
                     break;
                  case '\u0002':
                     secondPart = (f5.l_2)a0_2.g(parcel, header, f5.l_2.CREATOR);
                     break;
                  case '\u0003':
                     thirdPart = (f5.b_2)a0_2.g(parcel, header, f5.b_2.CREATOR);
                     break;
                  case '\u0004':
                     fourthPart = (f5.m_2)a0_2.g(parcel, header, f5.m_2.CREATOR);
                     break;
                  case '\u0005':
                     text = a0_2.h(parcel, header);
                     break;
                  default:
                     a0_2.y(parcel, header);
               }
            }

            a0_2.m(parcel, end);
            return new f5.a_2(firstPart, secondPart, thirdPart, fourthPart, text);
         }
         case 14: {
            end = a0_2.z(parcel);
            boolean flag = false;

            while(parcel.dataPosition() < end) {
               header = parcel.readInt();
               if (((char)header) == 1) {
                  flag = a0_2.r(parcel, header);
               } else {
                  a0_2.y(parcel, header);
               }
            }

            a0_2.m(parcel, end);
            return new f5.b_2(flag);
         }
         case 15: {
            end = a0_2.z(parcel);
            byte[] secondBytes = null;
            byte[] firstBytes = null;

            while(parcel.dataPosition() < end) {
               header = parcel.readInt();
               char field = (char)header;
               if (field != 1) {
                  if (field != 2) {
                     a0_2.y(parcel, header);
                  } else {
                     secondBytes = a0_2.f(parcel, header);
                  }
               } else {
                  firstBytes = a0_2.f(parcel, header);
               }
            }

            a0_2.m(parcel, end);
            i0_2 first = firstBytes == null ? null : i0_2.i(firstBytes.length, firstBytes);
            i0_2 second = secondBytes != null ? i0_2.i(secondBytes.length, secondBytes) : null;

            return new f5.l_2(first, second);
         }
         case 16: {
            end = a0_2.z(parcel);
            byte[] bytes = null;
            boolean flag = false;

            while(parcel.dataPosition() < end) {
               header = parcel.readInt();
               char field = (char)header;
               if (field != 1) {
                  if (field != 2) {
                     a0_2.y(parcel, header);
                  } else {
                     bytes = a0_2.f(parcel, header);
                  }
               } else {
                  flag = a0_2.r(parcel, header);
               }
            }

            a0_2.m(parcel, end);
            return new f5.m_2(flag, bytes != null ? i0_2.i(bytes.length, bytes) : null);
         }
         case 17: {
            end = a0_2.z(parcel);
            byte[] firstBytes = null;
            byte[] secondBytes = null;
            byte[] thirdBytes = null;
            byte[] fourthBytes = null;
            byte[] fifthBytes = null;

            while(parcel.dataPosition() < end) {
               header = parcel.readInt();
               char field = (char)header;
               if (field != 2) {
                  if (field != 3) {
                     if (field != 4) {
                        if (field != 5) {
                           if (field != 6) {
                              a0_2.y(parcel, header);
                           } else {
                              fifthBytes = a0_2.f(parcel, header);
                           }
                        } else {
                           fourthBytes = a0_2.f(parcel, header);
                        }
                     } else {
                        thirdBytes = a0_2.f(parcel, header);
                     }
                  } else {
                     secondBytes = a0_2.f(parcel, header);
                  }
               } else {
                  firstBytes = a0_2.f(parcel, header);
               }
            }

            a0_2.m(parcel, end);
            return new f5.c_2(firstBytes, secondBytes, thirdBytes, fourthBytes, fifthBytes);
         }
         case 18: {
            end = a0_2.z(parcel);
            byte[] firstBytes = null;
            byte[] secondBytes = null;
            byte[] thirdBytes = null;
            String[] strings = null;

            while(parcel.dataPosition() < end) {
               header = parcel.readInt();
               char field = (char)header;
               if (field != 2) {
                  if (field != 3) {
                     if (field != 4) {
                        if (field != 5) {
                           a0_2.y(parcel, header);
                        } else {
                           strings = a0_2.i(parcel, header);
                        }
                     } else {
                        thirdBytes = a0_2.f(parcel, header);
                     }
                  } else {
                     secondBytes = a0_2.f(parcel, header);
                  }
               } else {
                  firstBytes = a0_2.f(parcel, header);
               }
            }

            a0_2.m(parcel, end);
            return new f5.d(firstBytes, secondBytes, thirdBytes, strings);
         }
         case 19: {
            end = a0_2.z(parcel);
            int firstNumber = 0;
            String text = null;
            int secondNumber = 0;

            while(parcel.dataPosition() < end) {
               header = parcel.readInt();
               char field = (char)header;
               if (field != 2) {
                  if (field != 3) {
                     if (field != 4) {
                        a0_2.y(parcel, header);
                     } else {
                        secondNumber = a0_2.t(parcel, header);
                     }
                  } else {
                     text = a0_2.h(parcel, header);
                  }
               } else {
                  firstNumber = a0_2.t(parcel, header);
               }
            }

            a0_2.m(parcel, end);
            return new f5.e_2(text, firstNumber, secondNumber);
         }
         case 20:
            header = parcel.readInt();

            try {
               return f5.h_2.a(header);
            } catch (f5.g unsupported) {
               throw new IllegalArgumentException(unsupported);
            }
         case 21: {
            end = a0_2.z(parcel);
            boolean flag = false;

            while(parcel.dataPosition() < end) {
               header = parcel.readInt();
               if (((char)header) == 1) {
                  flag = a0_2.r(parcel, header);
               } else {
                  a0_2.y(parcel, header);
               }
            }

            a0_2.m(parcel, end);
            return new g5.a_2(flag);
         }
         case 22:
            end = a0_2.z(parcel);

            while(parcel.dataPosition() < end) {
               header = parcel.readInt();
               a0_2.y(parcel, header);
            }

            a0_2.m(parcel, end);
            return new g5.b_2();
         case 23: {
            end = a0_2.z(parcel);
            boolean flag = false;

            while(parcel.dataPosition() < end) {
               header = parcel.readInt();
               if (((char)header) == 1) {
                  flag = a0_2.r(parcel, header);
               } else {
                  a0_2.y(parcel, header);
               }
            }

            a0_2.m(parcel, end);
            return new g5.c_2(flag);
         }
         case 24: {
            end = a0_2.z(parcel);
            boolean flag = false;

            while(parcel.dataPosition() < end) {
               header = parcel.readInt();
               if (((char)header) == 1) {
                  flag = a0_2.r(parcel, header);
               } else {
                  a0_2.y(parcel, header);
               }
            }

            a0_2.m(parcel, end);
            return new g5.d(flag);
         }
         case 25: {
            end = a0_2.z(parcel);
            PendingIntent pendingIntent = null;
            g5.f_2 request = null;

            while(parcel.dataPosition() < end) {
               header = parcel.readInt();
               char field = (char)header;
               if (field != 1) {
                  if (field != 2) {
                     a0_2.y(parcel, header);
                  } else {
                     request = (g5.f_2)a0_2.g(parcel, header, g5.f_2.CREATOR);
                  }
               } else {
                  pendingIntent = (PendingIntent)a0_2.g(parcel, header, PendingIntent.CREATOR);
               }
            }

            a0_2.m(parcel, end);
            return new g5.e_2(pendingIntent, request);
         }
         case 26: {
            end = a0_2.z(parcel);
            String text = null;
            Bundle bundle = null;

            while(parcel.dataPosition() < end) {
               header = parcel.readInt();
               char field = (char)header;
               if (field != 1) {
                  if (field != 2) {
                     a0_2.y(parcel, header);
                  } else {
                     bundle = a0_2.e(parcel, header);
                  }
               } else {
                  text = a0_2.h(parcel, header);
               }
            }

            a0_2.m(parcel, end);
            return new g5.f_2(text, bundle);
         }
         case 27: {
            end = a0_2.z(parcel);
            String firstString = "";
            String fifthField = "";
            String sixthField = "";
            Bundle firstBundle = null;
            Bundle secondBundle = null;
            String fourthField = null;

            while(parcel.dataPosition() < end) {
               header = parcel.readInt();
               switch ((char)header) {
                  case '\u0001':
                     firstString = a0_2.h(parcel, header);
                     break;
                  case '\u0002':
                     firstBundle = a0_2.e(parcel, header);
                     break;
                  case '\u0003':
                     secondBundle = a0_2.e(parcel, header);
                     break;
                  case '\u0004':
                     fourthField = a0_2.h(parcel, header);
                     break;
                  case '\u0005':
                     fifthField = a0_2.h(parcel, header);
                     break;
                  case '\u0006':
                     sixthField = a0_2.h(parcel, header);
                     break;
                  default:
                     a0_2.y(parcel, header);
               }
            }

            a0_2.m(parcel, end);
            return new g5.g(firstString, firstBundle, secondBundle, fourthField, fifthField, sixthField);
         }
         case 28: {
            end = a0_2.z(parcel);
            Bundle bundle = null;

            while(parcel.dataPosition() < end) {
               header = parcel.readInt();
               if (((char)header) == 1) {
                  bundle = a0_2.e(parcel, header);
               } else {
                  a0_2.y(parcel, header);
               }
            }

            a0_2.m(parcel, end);
            return new g5.h_2(bundle);
         }
         default: {
            end = a0_2.z(parcel);
            Bundle bundle = null;

            while(parcel.dataPosition() < end) {
               header = parcel.readInt();
               if (((char)header) == 1) {
                  bundle = a0_2.e(parcel, header);
               } else {
                  a0_2.y(parcel, header);
               }
            }

            a0_2.m(parcel, end);
            return new g5.i_2(bundle);
         }
      }
   }

   @Override
   public final Object[] newArray(int size) {
      Object[] array;
      switch (this.kind) {
         case 0:
            array = new a_2[size];
            break;
         case 1:
            array = new androidx.activity.result.a_2[size];
            break;
         case 2:
            array = new androidx.activity.result.g[size];
            break;
         case 3:
            array = new androidx.fragment.app.b_2[size];
            break;
         case 4:
            array = new androidx.fragment.app.c_2[size];
            break;
         case 5:
            array = new androidx.fragment.app.a0_2[size];
            break;
         case 6:
            array = new e0_2[size];
            break;
         case 7:
            array = new h0_2[size];
            break;
         case 8:
            array = new c6.b_2[size];
            break;
         case 9:
            array = new e2.k_2[size];
            break;
         case 10:
            array = new f5.i_2[size];
            break;
         case 11:
            array = new f5.j_2[size];
            break;
         case 12:
            array = new f5.k_2[size];
            break;
         case 13:
            array = new f5.a_2[size];
            break;
         case 14:
            array = new f5.b_2[size];
            break;
         case 15:
            array = new f5.l_2[size];
            break;
         case 16:
            array = new f5.m_2[size];
            break;
         case 17:
            array = new f5.c_2[size];
            break;
         case 18:
            array = new f5.d[size];
            break;
         case 19:
            array = new f5.e_2[size];
            break;
         case 20:
            array = new f5.h_2[size];
            break;
         case 21:
            array = new g5.a_2[size];
            break;
         case 22:
            array = new g5.b_2[size];
            break;
         case 23:
            array = new g5.c_2[size];
            break;
         case 24:
            array = new g5.d[size];
            break;
         case 25:
            array = new g5.e_2[size];
            break;
         case 26:
            array = new g5.f_2[size];
            break;
         case 27:
            array = new g5.g[size];
            break;
         case 28:
            array = new g5.h_2[size];
            break;
         default:
            array = new g5.i_2[size];
      }

      return array;
   }
}
