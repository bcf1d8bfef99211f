package si;

public class TimeStop extends Exception{ // Programmation par exception
    public TimeStop(String s){ // affectation de la chaine de caracteres dans le constructeur
        super(s); // Utilisation du constructeur de la classe mere
    }
    /**
     * With no message, getMessage() returns null.
     */
    public TimeStop(){

    }
}
