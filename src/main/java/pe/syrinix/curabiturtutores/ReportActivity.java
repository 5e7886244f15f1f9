package pe.syrinix.curabiturtutores;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import pe.syrinix.fragments.ReportHistoryFragment;
import pe.syrinix.fragments.ReportMonthFragment;
import pe.syrinix.fragments.ReportWeekFragment;
import pe.syrinix.fragments.ReportYearFragment;

/**
 * The tutor's payments in four tabs: this week, this month, a month of this year, and any month of
 * any year.
 */
public class ReportActivity extends DrawerActivity {

    private static final String[] TITLES = {"Semana", "Mes", "Año", "Historial"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!setupDrawer(R.layout.activity_report)) {
            return;
        }
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(TITLES.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new ReportWeekFragment();
                    case 1:
                        return new ReportMonthFragment();
                    case 2:
                        return new ReportYearFragment();
                    default:
                        return new ReportHistoryFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
