package android.support.v7.b;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Holds an arbitrary tag and a title-optional flag; subclasses supply the menu, its inflater and
 * c().
 */
public abstract class a {
   private Object a;
   private boolean b;

   public void a(Object tag) {
      this.a = tag;
   }

   public Object d() {
      return this.a;
   }

   public void a(boolean titleOptional) {
      this.b = titleOptional;
   }

   public abstract Menu b();

   public abstract MenuInflater a();

   public abstract void c();

   public interface a_2 {
      boolean a(a mode, Menu menu);

      boolean b(a mode, Menu menu);

      boolean a(a mode, MenuItem item);

      void a(a mode);
   }
}
