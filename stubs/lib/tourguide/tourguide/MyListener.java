// Stand-in for the modified tooltip library that the fragments use, which no registry serves (see TourGuide).
package tourguide.tourguide;

public interface MyListener {
    void callback();
}
