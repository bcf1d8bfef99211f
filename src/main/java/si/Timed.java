package si;

public interface Timed { // Interface des objets animes par le ticker

 /**
  * pretick may stop the ticking by throwing TimeStop; tick throws no checked exception.
  */
 public void pretick() throws TimeStop; // le TimeStop est lance dans pretick()

 public void tick(); // pas de probleme dans le deroulement du tick

}
